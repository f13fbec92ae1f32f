/*
 * Home screen that turns taps on six cards into feature launches: photo editing, puzzle collage,
 * cutout, QR code, blank canvas and colour picking. Every card except QR code first passes a
 * storage gate that depends on the platform level: all-files access on R and later, the runtime
 * WRITE_EXTERNAL_STORAGE permission from Marshmallow, and no check before that. A grant comes back
 * through onActivityResult from the settings screen or through onRequestPermissionsResult, keyed
 * by codes 100 to 104, and reruns the action that was tapped. Image actions open the photo picker
 * with codes 1 to 4, and onActivityResult routes each pick by code to a method that reads the
 * Photo list and starts the target activity. The puzzle flow takes two round trips:
 * PuzzleListActivity (code 1001) returns a layout choice kept in fields, then picker code 2
 * supplies the paths and the stored choice is forwarded.
 */
package com.selnotec.imageeditor.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.ColorPickerActivity;
import com.selnotec.imageeditor.activity.EditActivity;
import com.selnotec.imageeditor.activity.PuzzleActivity;
import com.selnotec.imageeditor.activity.PuzzleListActivity;
import com.selnotec.imageeditor.activity.QRCodeActivity;
import com.selnotec.imageeditor.popwin.CanvasOptionsDialog;
import com.selnotec.imageeditor.util.CommonUtils;
import com.selnotec.imageeditor.util.GlideImageLoader;
import com.selnotec.imageeditor.util.ClickListener;
import com.cjs.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

import store.ActivityIdStore;

import photopicker.PhotoPickerBuilder;

public class HomeFragment extends AttachFragment {
    /**
     * Card fields are assigned in bindCardClicks from the fragment_home layout and are used only
     * to attach click listeners.
     */
    private CardView editCard;
    private CardView puzzleCard;
    private CardView cutoutCard;
    private CardView qrCodeCard;
    private CardView clothCard;
    private CardView colorCard;

    /**
     * Holds the storage-explanation dialog shown most recently; each click handler overwrites it
     * and reads it right after show() to restyle the positive button.
     */
    private AlertDialog permissionDialog;

    /**
     * These three fields carry the layout choice from PuzzleListActivity across the picker round
     * trip to startPuzzleFromPhotos. handlePuzzleListResult sets them; in random mode only
     * isRandom changes, and puzzleCount and puzzlePosition keep their earlier values, which start
     * at 0.
     */
    private boolean isRandom;
    private int puzzleCount;
    private int puzzlePosition;

    /**
     * Handles picker result code 4. Only the first Photo of the "keyOfEasyPhotosResult" list is
     * used, and its path goes to ColorPickerActivity as "image_path".
     */
    private void startColorPicker(Intent data) {
        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");

        // A missing list or a null first entry shows a long toast and starts nothing.
        if (resultPhotos == null || resultPhotos.get(0) == null) {
            Toast.makeText(getActivity(), "请先选择图片", Toast.LENGTH_LONG).show();
            return;
        }

        Photo photo = resultPhotos.get(0);

        Intent intent = new Intent(getActivity(), ColorPickerActivity.class);
        intent.putExtra("image_path", photo.path);
        startActivity(intent);
    }

    /**
     * Handles picker result code 3. Works like openEditor but adds "type" 2 and sends the cutout
     * id set in place of the edit id set.
     */
    private void openCutoutEditor(Intent data) {
        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");

        if (resultPhotos == null || resultPhotos.get(0) == null) {
            Toast.makeText(getActivity(), "请先选择图片", Toast.LENGTH_LONG).show();
            return;
        }

        Photo photo = resultPhotos.get(0);

        Intent intent = new Intent(getActivity(), EditActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("image_path", photo.path);
        // The "ids" extra comes from ActivityIdStore and differs per entry point: edit, cutout or
        // canvas.
        intent.putExtra("ids", ActivityIdStore.getCutoutIds());
        startActivity(intent);
    }

    /**
     * Handles picker result code 1. It sends EditActivity the first photo's path and the edit id
     * set, with no "type" extra.
     */
    private void openEditor(Intent data) {
        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");

        if (resultPhotos == null || resultPhotos.get(0) == null) {
            Toast.makeText(getActivity(), "请先选择图片", Toast.LENGTH_LONG).show();
            return;
        }

        Photo photo = resultPhotos.get(0);

        Intent intent = new Intent(getActivity(), EditActivity.class);
        intent.putExtra("image_path", photo.path);
        intent.putExtra("ids", ActivityIdStore.getEditIds());
        startActivity(intent);
    }

    /**
     * Handles picker result code 2. Every picked Photo is turned into its path, and the layout
     * fields stored from the puzzle list go to PuzzleActivity with the paths.
     */
    private void startPuzzleFromPhotos(Intent data) {
        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        // Only a null list is rejected here, and the size check below covers short lists.
        if (resultPhotos == null) {
            Toast.makeText(getActivity(), "请先选择图片！", Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<String> paths = new ArrayList<>();
        for (Photo photo : resultPhotos) {
            paths.add(photo.path);
        }

        // For example, one picked photo gives a size of 1, so a toast shows and nothing starts.
        // Two or more photos go on to PuzzleActivity.
        if (paths.size() < 2) {
            Toast.makeText(getActivity(), "最少要选择两张图片", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(getActivity(), PuzzleActivity.class);
        // These values are forwarded exactly as handlePuzzleListResult stored them before the
        // picker opened.
        intent.putExtra("is_random", isRandom);
        intent.putExtra("puzzleCount", puzzleCount);
        intent.putExtra("puzzlePosition", puzzlePosition);
        intent.putExtra("image_path", paths);
        startActivity(intent);
    }

    /**
     * Handles code 1001 from PuzzleListActivity. Random mode opens the picker with a count of 9.
     * Otherwise puzzleCount is both stored for PuzzleActivity and passed as the picker count; for
     * example, puzzleCount 4 and position 2 give setCount(4), and PuzzleActivity later receives
     * puzzleCount 4 and puzzlePosition 2.
     */
    private void handlePuzzleListResult(Intent data) {
        // Must be stored before the picker opens, because startPuzzleFromPhotos reads it later
        // when result 2 arrives.
        isRandom = data.getBooleanExtra("is_random", false);
        if (isRandom) {
            pickImagesForPuzzle(9);
            return;
        }

        puzzleCount = data.getIntExtra("puzzleCount", 0);
        puzzlePosition = data.getIntExtra("puzzlePosition", 0);
        pickImagesForPuzzle(puzzleCount);
    }

    /**
     * An empty grantResults array, from an interrupted request, counts as not granted.
     */
    private boolean allGranted(int[] grantResults) {
        // Any DENIED entry returns false at once. For example, [GRANTED] passes the loop and
        // returns true because its length is 1.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return grantResults.length > 0;
    }

    /**
     * Called from onCreateView on the freshly inflated layout, so each findViewById searches that
     * view. Each card is wired through ClickListener's onThrottledClick to its public onXClick
     * handler.
     */
    private void bindCardClicks(View view) {
        editCard = view.findViewById(R.id.card_activity_main_edit);
        editCard.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onEditClick();
            }
        });

        puzzleCard = view.findViewById(R.id.card_activity_main_puzzle);
        puzzleCard.setOnClickListener(new ClickListener() {

            @Override
            public void onThrottledClick(View v) {
                onPuzzleClick();
            }
        });

        cutoutCard = view.findViewById(R.id.card_activity_main_cutout);
        cutoutCard.setOnClickListener(new ClickListener() {

            @Override
            public void onThrottledClick(View v) {
                onCutoutClick();
            }
        });

        qrCodeCard = view.findViewById(R.id.card_activity_main_qrcode);
        qrCodeCard.setOnClickListener(new ClickListener() {

            @Override
            public void onThrottledClick(View v) {
                onQrCodeClick();

            }
        });

        clothCard = view.findViewById(R.id.card_activity_main_cloth);
        clothCard.setOnClickListener(new ClickListener() {

            @Override
            public void onThrottledClick(View v) {
                onClothClick();
            }
        });

        colorCard = view.findViewById(R.id.card_activity_main_color);
        colorCard.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onColorClick();
            }
        });
    }

    /**
     * The result arrives in onActivityResult with code 1001 and goes to handlePuzzleListResult
     * only when RESULT_OK.
     */
    private void openPuzzleList() {
        startActivityForResult(new Intent(getActivity(), PuzzleListActivity.class), 1001);
    }

    /**
     * Unlike the image actions, no picker is involved: EditActivity starts only when the dialog
     * reports a confirm, and it receives "type" 3 with the chosen width, height and colour and the
     * canvas id set, but no image path.
     */
    private void showCanvasSizeDialog() {
        CanvasOptionsDialog dialog = new CanvasOptionsDialog(getActivity());
        dialog.show();
        dialog.setOnConfirmListener(new CanvasOptionsDialog.OnCanvasConfirmListener() {
            @Override
            public void onConfirm(int width, int height, int color) {
                Intent intent = new Intent(getActivity(), EditActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                intent.putExtra("color", color);
                intent.putExtra("ids", ActivityIdStore.getCanvasIds());
                startActivity(intent);
            }
        });
    }

    /**
     * Single-image picker with camera and compression off; result code 4 leads to
     * startColorPicker. The file provider authority string is handed to the picker as given.
     */
    public void pickImageForColor() {
        PhotoPickerBuilder.createAlbum(this, false, false, GlideImageLoader.getInstance())
                .setFileProviderAuthority("com.selnotec.imageeditor.fileprovider")
                .setCount(1)
                .setCameraEnabled(false)
                .setCompress(false)
                .start(4);
    }

    /**
     * Same picker setup as pickImageForColor, but result code 3 leads to openCutoutEditor.
     */
    public void pickImageForCutout() {
        PhotoPickerBuilder.createAlbum(this, false, false, GlideImageLoader.getInstance())
                .setFileProviderAuthority("com.selnotec.imageeditor.fileprovider")
                .setCount(1)
                .setCameraEnabled(false)
                .setCompress(false)
                .start(3);
    }

    /**
     * Same picker setup, but result code 1 leads to openEditor.
     */
    public void pickImageForEdit() {
        PhotoPickerBuilder.createAlbum(this, false, false, GlideImageLoader.getInstance())
                .setFileProviderAuthority("com.selnotec.imageeditor.fileprovider")
                .setCount(1)
                .setCameraEnabled(false)
                .setCompress(false)
                .start(1);
    }

    /**
     * maxCount goes to setCount; result code 2 leads to startPuzzleFromPhotos. Callers pass either
     * the stored puzzleCount or 9 for random mode.
     */
    public void pickImagesForPuzzle(int maxCount) {
        PhotoPickerBuilder.createAlbum(this, false, false, GlideImageLoader.getInstance())
                .setFileProviderAuthority("com.selnotec.imageeditor.fileprovider")
                .setCount(maxCount)
                .setCameraEnabled(false)
                .setCompress(false)
                .start(2);
    }

    /**
     * Canvas card. On R and later without all-files access, the dialog's button opens the settings
     * page with code 103, and the return is handled in onActivityResult. From Marshmallow without
     * the write permission, the button requests it with code 103, and the return is handled in
     * onRequestPermissionsResult. In every other case the canvas dialog opens directly.
     */
    public void onClothClick() {
        if (CommonUtils.isAndroidROrLater()) {
            if (Environment.isExternalStorageManager()) {
                showCanvasSizeDialog();
            } else {
                // setCancelable(false) leaves the positive button as the only way out, so
                // dismissing the dialog always goes on to the settings page.
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("需要允许读写手机存储权限(读写设备上的照片及文件)")
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.iknow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                // The "package:" URI points the settings screen at this app's own
                                // entry instead of the general list.
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));//设置跳转的包
                                startActivityForResult(intent, 103);
                            }
                        })
                        .show();
                // getButton is read only after show(), which is why the restyling follows the
                // builder chain.
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.dialogSureBg));
            }
        } else if (CommonUtils.isMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("需要允许读写手机存储权限(读写设备上的照片及文件)")
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.iknow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // This is the fragment's requestPermissions, so the answer comes
                                // back to this fragment's onRequestPermissionsResult with the same
                                // code.
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
                            }
                        })
                        .show();
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.dialogSureBg));
            } else {
                showCanvasSizeDialog();
            }
        } else {
            showCanvasSizeDialog();
        }
    }

    /**
     * Colour card. It uses the same three-level storage gate as onClothClick with code 104 and
     * ends in pickImageForColor.
     */
    public void onColorClick() {
        if (CommonUtils.isAndroidROrLater()) {
            if (Environment.isExternalStorageManager()) {
                pickImageForColor();
            } else {
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("需要允许读写手机存储权限(读写设备上的照片及文件)")
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.iknow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));//设置跳转的包
                                startActivityForResult(intent, 104);
                            }
                        })
                        .show();
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.dialogSureBg));
            }
        } else if (CommonUtils.isMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("需要允许读写手机存储权限(读写设备上的照片及文件)")
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.iknow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
                            }
                        })
                        .show();
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.dialogSureBg));
            } else {
                pickImageForColor();
            }
        } else {
            pickImageForColor();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results from the settings screen and from the picker and puzzle list.
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 100-104 return from the all-files-access settings screen
        if (requestCode == 100 || requestCode == 101 || requestCode == 102 || requestCode == 103 || requestCode == 104) {
            // resultCode is not consulted for these codes; the grant is checked again through
            // isExternalStorageManager, and the same code picks the action to rerun.
            if (CommonUtils.isAndroidROrLater()) {
                if (Environment.isExternalStorageManager()) {
                    if (requestCode == 100) {
                        pickImageForEdit();
                    } else if (requestCode == 101) {
                        openPuzzleList();
                    } else if (requestCode == 102) {
                        pickImageForCutout();
                    } else if (requestCode == 103) {
                        showCanvasSizeDialog();
                    } else if (requestCode == 104) {
                        pickImageForColor();
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage), Toast.LENGTH_LONG).show();
                }
            }
            // Returning here keeps codes 100 to 104 out of the RESULT_OK routing below, whether or
            // not access was granted.
            return;
        }

        // A cancelled picker or puzzle list ends here, leaving the puzzle fields unchanged and
        // starting nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Code map: 1 edit picker, 1001 puzzle list, 2 puzzle picker, 3 cutout picker, 4 colour
        // picker.
        if (requestCode == 1) {
            openEditor(data);
        } else if (requestCode == 1001) {
            handlePuzzleListResult(data);
        } else if (requestCode == 2) {
            startPuzzleFromPhotos(data);
        } else if (requestCode == 3) {
            openCutoutEditor(data);
        } else if (requestCode == 4) {
            startColorPicker(data);
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // against any container.
        View view = View.inflate(getActivity(), R.layout.fragment_home, null);

        // Listeners are bound before the view is returned, so every card responds as soon as it is
        // shown.
        bindCardClicks(view);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 100 to 104 match the ones each click handler passes to requestPermissions. On a
        // grant the tapped action reruns; otherwise a storage toast shows. Any other code is
        // ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // For example, with code 100 and grantResults [GRANTED], allGranted returns true
                // and the edit picker opens.
                if (allGranted(grantResults)) {
                    pickImageForEdit();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage), Toast.LENGTH_LONG).show();
                }
                break;
            case 101:
                if (allGranted(grantResults)) {
                    openPuzzleList();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage), Toast.LENGTH_LONG).show();
                }
                break;
            case 102:
                if (allGranted(grantResults)) {
                    pickImageForCutout();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage), Toast.LENGTH_LONG).show();
                }
                break;
            case 103:
                if (allGranted(grantResults)) {
                    showCanvasSizeDialog();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage), Toast.LENGTH_LONG).show();
                }
                break;
            case 104:
                if (allGranted(grantResults)) {
                    pickImageForColor();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Cutout card. It uses the same storage gate with code 102 and ends in pickImageForCutout.
     */
    public void onCutoutClick() {
        if (CommonUtils.isAndroidROrLater()) {
            if (Environment.isExternalStorageManager()) {
                pickImageForCutout();
            } else {
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("需要允许读写手机存储权限(读写设备上的照片及文件)")
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.iknow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));//设置跳转的包
                                startActivityForResult(intent, 102);
                            }
                        })
                        .show();
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.dialogSureBg));
            }
        } else if (CommonUtils.isMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("需要允许读写手机存储权限(读写设备上的照片及文件)")
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.iknow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                            }
                        })
                        .show();
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.dialogSureBg));
            } else {
                pickImageForCutout();
            }
        } else {
            pickImageForCutout();
        }
    }

    /**
     * Edit card. It uses the same storage gate with code 100 and ends in pickImageForEdit.
     */
    public void onEditClick() {
        if (CommonUtils.isAndroidROrLater()) {
            if (Environment.isExternalStorageManager()) {
                pickImageForEdit();
            } else {
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("需要允许读写手机存储权限(读写设备上的照片及文件)")
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.iknow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));//设置跳转的包
                                startActivityForResult(intent, 100);
                            }
                        })
                        .show();
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.dialogSureBg));
            }
        } else if (CommonUtils.isMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("需要允许读写手机存储权限(读写设备上的照片及文件)")
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.iknow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                            }
                        })
                        .show();
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.dialogSureBg));
            } else {
                pickImageForEdit();
            }
        } else {
            pickImageForEdit();
        }
    }

    /**
     * Puzzle card. It uses the same storage gate with code 101 but ends in openPuzzleList; the
     * picker opens only after the list returns a choice.
     */
    public void onPuzzleClick() {
        if (CommonUtils.isAndroidROrLater()) {
            if (Environment.isExternalStorageManager()) {
                openPuzzleList();
            } else {
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("需要允许读写手机存储权限(读写设备上的照片及文件)")
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.iknow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));//设置跳转的包
                                startActivityForResult(intent, 101);
                            }
                        })
                        .show();
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.dialogSureBg));
            }
        } else if (CommonUtils.isMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("需要允许读写手机存储权限(读写设备上的照片及文件)")
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.iknow), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                            }
                        })
                        .show();
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.dialogSureBg));
            } else {
                openPuzzleList();
            }
        } else {
            openPuzzleList();
        }
    }

    /**
     * The QR code card skips the storage gate and starts QRCodeActivity directly, with no extras.
     */
    public void onQrCodeClick() {
        startActivity(new Intent(getActivity(), QRCodeActivity.class));
    }

}
