/*
 * Activity that draws a QR code for an invitation link built from the userId extra. showQrCode
 * builds the link, and createQrBitmap encodes it with ZXing into a 400 by 400 bitmap that the
 * image view shows.
 */
package com.brivenor.amer.ui.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiConfig;
import com.brivenor.amer.common.base.BaseActivity;

import java.util.HashMap;

/**
 * 邀请二维码
 */
public class QRCodeDialog extends BaseActivity {
    private ImageView qrCodeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_dialog);
        initViews();
        showQrCode();
    }

    private void initViews() {
        qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode);
    }

    private void showQrCode() {
        // A missing extra gives userId 0, which still produces a link.
        int userId = getIntent().getIntExtra("userId", 0);
        String content = ApiConfig.url(this, "web/registerFTL?userId=" + userId);
        Bitmap dimension = createQrBitmap(content, 400, 400);
        qrCodeImage.setImageBitmap(dimension);
    }

    private static Bitmap createQrBitmap(String content, int width, int height) {
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix matrix = null;
        Bitmap bitmap = null;
        // 自定义配置
        HashMap<EncodeHintType, Object> hashMap = new HashMap<EncodeHintType, Object>();
        // UTF-8 makes non-ASCII characters in the content encode predictably.
        hashMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 宽高
        try {
            matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hashMap);
            // Row-major buffer: pixel (x, y) sits at y * width + x, so 400 by 400 needs 160,000
            // ints.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // RGB_565 keeps no alpha, so this zero value is stored as black, while
                        // unset modules become white.
                        pixels[y * width + x] = 0x00000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Null when encoding fails; setImageBitmap(null) then leaves the view empty.
        return bitmap;
    }
}
