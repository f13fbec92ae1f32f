// Stand-in for the EasyPhotos album picker facade (EasyPhotos.createAlbum(...) -> AlbumBuilder):
// start(requestCode) opens PhotoPickerActivity, which asks the system for images and returns to the
// caller's onActivityResult an ArrayList<Photo> under "keyOfEasyPhotosResult".
package photopicker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.selnotec.imageeditor.util.ImageEngine;

public class PhotoPickerBuilder {
    private final Activity activity;
    private final Fragment fragment;
    private int count = 1;
    private boolean cameraEnabled;
    private boolean compress;
    private boolean puzzleMenu = true;
    private boolean cleanMenu = true;
    private String fileProviderAuthority;

    private PhotoPickerBuilder(Activity activity, Fragment fragment, boolean showCamera) {
        this.activity = activity;
        this.fragment = fragment;
        this.cameraEnabled = showCamera;
    }

    /**
     * The useWidth and imageEngine arguments are ignored in this stub.
     */
    public static PhotoPickerBuilder createAlbum(Activity activity, boolean showCamera, boolean useWidth, ImageEngine.Loader imageEngine) {
        return new PhotoPickerBuilder(activity, null, showCamera);
    }

    public static PhotoPickerBuilder createAlbum(Fragment fragment, boolean showCamera, boolean useWidth, ImageEngine.Loader imageEngine) {
        return new PhotoPickerBuilder(null, fragment, showCamera);
    }

    public PhotoPickerBuilder setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }

    /** The most photos the user may pick. */
    public PhotoPickerBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public PhotoPickerBuilder setCameraEnabled(boolean enabled) {
        this.cameraEnabled = enabled;
        return this;
    }

    public PhotoPickerBuilder setCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PhotoPickerBuilder setPuzzleMenu(boolean show) {
        this.puzzleMenu = show;
        return this;
    }

    public PhotoPickerBuilder setCleanMenu(boolean show) {
        this.cleanMenu = show;
        return this;
    }

    /**
     * Only count reaches the picker here; the camera, compress, menu and file provider settings
     * are stored but never sent on, so unlike EasyPhotos no camera or puzzle entries appear.
     */
    public void start(int requestCode) {
        Activity host = activity != null ? activity : fragment.getActivity();
        Intent intent = new Intent(host, PhotoPickerActivity.class);
        intent.putExtra(PhotoPickerActivity.EXTRA_COUNT, count);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
