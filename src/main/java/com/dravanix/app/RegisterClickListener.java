/*
 * Click handler for a registration popup. It gathers the entered account and password, the
 * fragment's lastValue as the user name, the fixed string "zh", the chosen grade index and a
 * profile photo. It packs these through native routines into a registration package and sends it
 * to the server through the fragment. The popup closes only when the fragment's requestServer
 * returns true.
 */
package com.dravanix.app;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dravanix.MyApplication;
import com.dravanix.common.utils.BitmapUtils;
import com.dravanix.common.utils.NativeMethodUtils;
import com.dravanix.common.utils.PrefsUtils;
import com.dravanix.db.entity.MediaItem;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * 注册按钮监听器
 */
class RegisterClickListener implements View.OnClickListener {
    private final EditText nameInput, passwordInput, accountInput;
    private final PopupWindow popupWindow;

    final ItemDetailFragment owner;

    RegisterClickListener(ItemDetailFragment owner, EditText nameInput,
                           EditText passwordInput, EditText accountInput, PopupWindow popupWindow) {
        this.owner = owner;
        this.nameInput = nameInput;
        this.passwordInput = passwordInput;
        this.accountInput = accountInput;
        this.popupWindow = popupWindow;
    }

    /** 获取头像数据 */
    private byte[] getProfilePhotoBytes() {
        // Method 2 reads a photo file. Any other value stores a one-byte index of a built-in
        // picture instead.
        int photoMethod = PrefsUtils.getInt(owner.context, "profile_photo_method");
        byte[] data = null;
        if (photoMethod == 2) {
            String picPath = owner.context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES) + "/photo.jpg";
            if (new File(picPath).exists()) {
                // The file is decoded scaled to 251 by 251 and then converted to bytes. If the
                // file is missing, data stays null.
                Bitmap bmp = BitmapUtils.decodeScaledBitmap(picPath, 251, 251);
                data = BitmapUtils.bitmapToBytes(bmp);
            }
        } else {
            int photoId = PrefsUtils.getInt(owner.context, "Photo_method_local_index");
            data = new byte[1];
            // The index is narrowed to one byte, so only values 0 to 255 survive intact. For
            // example, 300 is stored as 44.
            data[0] = (byte) photoId;
        }
        return data;
    }

    /** 构建注册数据包 */
    private byte[] buildRegistrationPackage(MediaItem item) {
        String directory = Environment.getExternalStorageDirectory() + File.separator
                + MyApplication.getInstance().getLui();
        File dir = new File(directory);
        // The per-user directory under external storage is created before the native loader is
        // pointed at it.
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The returned int is a native handle used by every setter and by the package call. Unload
        // releases it only after the package bytes are taken, so this order must stay.
        int nativeHead = NativeMethodUtils.UserRegLoadAccountInfo(directory);

        // 设置注册信息
        NativeMethodUtils.UserRegSetUserName(nativeHead, item.getName());
        NativeMethodUtils.UserRegSetAccount(nativeHead, item.getPath());
        NativeMethodUtils.UserRegSetPassword(nativeHead, item.getTitle());
        NativeMethodUtils.UserRegSetCityName(nativeHead, item.getSummary());
        NativeMethodUtils.UserRegSetGrade(nativeHead, item.getState());

        byte[] packageBytes = NativeMethodUtils.UserRegMakePackage(nativeHead);
        NativeMethodUtils.UserRegUnloadAccountInfo(nativeHead);
        return packageBytes;
    }

    @Override
    public void onClick(View v) {
        v.requestFocusFromTouch();
        nameInput.getText().toString();
        passwordInput.getText().toString();
        String account = accountInput.getText().toString();

        // 构建注册用户信息
        MediaItem item = new MediaItem();
        // MediaItem fields carry the registration data under other names: name holds the user
        // name, path the account, title the password, summary the city value and state the grade.
        // buildRegistrationPackage reads them back in that mapping.
        item.setName(owner.lastValue);
        item.setPath(account);
        item.setTitle(passwordInput.getText().toString());
        item.setSummary("zh");
        item.setState(owner.selectedClassIndex);
        item.setData(getProfilePhotoBytes());

        byte[] registration = buildRegistrationPackage(item);
        // The package bytes are decoded as UTF-8 into a String before sending. The popup stays
        // open when requestServer returns false.
        if (owner.requestServer("test", new String(registration, StandardCharsets.UTF_8)))
            popupWindow.dismiss();
    }
}
