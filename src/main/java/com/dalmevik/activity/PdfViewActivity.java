/*
 * Draws every page of the PDF at the pdf_path extra into its own bitmap and stacks them as
 * ImageViews in the pdfView layout, titled with pdf_name. All pages are rendered at once in
 * onCreate; if the file cannot be opened, a toast is shown and the activity finishes.
 */
package com.dalmevik.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalmevik.R;

import java.io.File;
import java.io.IOException;

/**
 * 显示PDF文档的各页, 路径和名称来自pdf_path和pdf_name
 */
public class PdfViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdfview);
		setTitle(getIntent().getStringExtra("pdf_name"));
		LinearLayout pdfView = findViewById(R.id.pdfView);
		try {
			PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(
					new File(getIntent().getStringExtra("pdf_path")), ParcelFileDescriptor.MODE_READ_ONLY));
			for (int i = 0; i < renderer.getPageCount(); i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				// Pages are doubled for sharper images: a 612 by 792 page becomes a 1224 by 1584
				// ARGB bitmap, 1224*1584*4 = 7,755,264 bytes, held for as long as the activity
				// lives.
				Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
				// The renderer draws no background, so the bitmap is filled white first; otherwise
				// blank areas stay transparent.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				// Only one page may be open at a time, so each is closed before the next openPage.
				page.close();
				ImageView image = new ImageView(this);
				// Keeps each page's aspect ratio when the image is scaled to the layout width.
				image.setAdjustViewBounds(true);
				image.setImageBitmap(bitmap);
				pdfView.addView(image);
			}
			renderer.close();
		} catch (IOException e) {
			Toast.makeText(this, "文档打开失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
