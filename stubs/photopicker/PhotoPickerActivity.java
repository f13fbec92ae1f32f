// Stand-in for the EasyPhotos album screen: asks the system for images (ACTION_GET_CONTENT, several
// when the count allows), turns each picked uri into a file path the app can open (content uris are
// copied into the cache) and returns them as ArrayList<Photo> under "keyOfEasyPhotosResult".
package photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.cjs.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_COUNT = "count";
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    private static final int REQUEST_SYSTEM_PICK = 1;

    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        count = getIntent().getIntExtra(EXTRA_COUNT, 1);
        if (savedInstanceState != null) {
            return;
        }
        // Unlike the EasyPhotos album, this stub shows no screen of its own: it hands the choice
        // to the system picker, which cannot be held to the count, and it never offers a camera
        // entry.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (count > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(pick, REQUEST_SYSTEM_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<Photo> photos = new ArrayList<>();
        for (Uri uri : uris) {
            // Picks past count are dropped here without telling the user, whereas the album stops
            // further selection; a count of zero or less sets no limit.
            if (count > 0 && photos.size() >= count) {
                break;
            }
            String path = toPath(uri, photos.size());
            if (path != null) {
                photos.add(new Photo(path));
            }
        }
        // Like the album, whose "done" needs a selection: nothing readable counts as a cancel.
        if (photos.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(RESULT_PHOTOS, photos));
        }
        finish();
    }

    /** A file uri gives its path; any other uri is copied into the cache and the copy's path given. */
    private String toPath(Uri uri, int index) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(getCacheDir(), "picked");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + index + "_" + displayName(uri));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return null;
        }
    }

    private String displayName(Uri uri) {
        String name = null;
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                name = new File(c.getString(0)).getName();
            }
        } catch (Exception ignored) {
        }
        if (name == null || name.isEmpty()) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            name = "image." + (ext != null ? ext : "jpg");
        }
        return name;
    }
}
