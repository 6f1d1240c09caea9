/*
 * Collects a title, body text and up to three photos, then posts them with the "aid" and "qs"
 * extras from the launching intent. The list field holds one source path per photo slot, and the
 * commit button is armed only when the body reaches 15 characters and slot 0 holds a path. On
 * commit, ShareUploadTask recompresses each chosen photo into a temporary JPEG and builds the form
 * fields. It then uploads them from a worker thread through UploadService, whose outcome comes
 * back as a message to mHandler.
 */
package com.ixbero.xiuyixiu.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbero.xiuyixiu.BaseActivity;
import com.ixbero.xiuyixiu.BaseAplication;
import com.ixbero.xiuyixiu.R;
import com.ixbero.xiuyixiu.tools.BitmapTools;
import com.ixbero.xiuyixiu.tools.UploadService;
import com.ixbero.xiuyixiu.view.HeaderDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToShaiDanActivity extends BaseActivity{
	private ImageView back_img,img1,img2,img3,commit;
	private TextView zishu_num,zishu_tv,haixu;
	private EditText title,content;
	private Bitmap bitmap;
	/**
	 * Each slot has its own camera and gallery request code, so onActivityResult can tell which
	 * slot a returning picture belongs to, e.g. 601 is slot 2's gallery pick.
	 */
	private static final int CAMERA_REQUEST_CODE = 800;
	private static final int CAMERA_REQUEST_CODE1 = 700;
	private static final int CAMERA_REQUEST_CODE2 = 600;
	private static final int GALLERY_REQUEST_CODE = 801;
	private static final int GALLERY_REQUEST_CODE1 = 701;
	private static final int GALLERY_REQUEST_CODE2 = 601;
	/**
	 * Fixed-name files in the external storage root that the camera writes into; capturing the
	 * same slot again reuses the same name.
	 */
	private File mimg1,mimg2,mimg3;
	/**
	 * Three path slots, where an empty string means no photo; slot 0 must be filled before a
	 * commit is allowed.
	 */
	private List<String> list;
	private Map<String, String> params;
	private BaseAplication app;
	private String aidString="",qs="";
	/**
	 * isdazi becomes true once the body has 15 or more characters; isCommit alone decides whether
	 * a commit click starts an upload.
	 */
	private boolean isCommit = false,isdazi = false;
	/**
	 * The compressed copies that are actually sent; rebuilt on every commit.
	 */
	private ArrayList<File> list2;
	private Intent itIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_shai_dan);
		itIntent = getIntent();
		aidString = itIntent.getStringExtra("aid");
		qs = itIntent.getStringExtra("qs");
		
		list = new ArrayList<String>();
		list2 = new ArrayList<File>();
		// Pre-filling all three slots lets list.set(index, ...) work for any slot and keeps
		// list.get(0) from failing before a photo is chosen.
		list.add("");
		list.add("");
		list.add("");
		app = (BaseAplication) getApplication();
		back_img = (ImageView) findViewById(R.id.back_img);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		commit = (ImageView) findViewById(R.id.commit);
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		
		zishu_num = (TextView) findViewById(R.id.zishu_num);
		zishu_tv = (TextView) findViewById(R.id.zishu_tv);
		haixu = (TextView) findViewById(R.id.haixu);
		
		back_img.setOnClickListener(mListener);
		commit.setOnClickListener(mListener);
		img1.setOnClickListener(mListener);
		img2.setOnClickListener(mListener);
		img3.setOnClickListener(mListener);
		
		content.addTextChangedListener(new TextWatcher() {
			private String txtString = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				txtString = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// txtString was captured in onTextChanged, so it holds the whole text after the
				// edit; with 9 characters the counter shows 15-9 = 6 still needed.
				int num = txtString.length();
				if(num < 15){
					zishu_tv.setVisibility(View.VISIBLE);
					haixu.setVisibility(View.VISIBLE);
					commit.setImageResource(R.drawable.fabuno);
					isCommit = false;
					isdazi = false;
					zishu_num.setText(String.valueOf(15-num));
				}else{
					zishu_tv.setVisibility(View.GONE);
					zishu_num.setText("");
					isdazi = true;
					// If the text is finished before the first photo is chosen, this check fails
					// and onResume arms the button later instead.
					if(!list.get(0).equals("") && isdazi){
						isCommit = true;
						commit.setImageResource(R.drawable.fabu);
					}
					haixu.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onActivityResult when the user comes back from the camera or
		// gallery, so choosing the first photo after typing enables commit here.
		if(isdazi && !list.get(0).equals("")){
			isCommit = true;
			commit.setImageResource(R.drawable.fabu);
		}
	}
	
	private View.OnClickListener mListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.img1:
				getImg(0);
				break;
			case R.id.img2:
				getImg(1);
				break;
			case R.id.img3:
				getImg(2);
				break;
			case R.id.commit:
				if(isCommit){
					// A fresh task is created on each click because an AsyncTask instance can be
					// executed only once.
					new ShareUploadTask().execute();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * position is the slot index 0 to 2; it selects the request code, and for the camera also the
	 * target file.
	 */
	public void getImg(final int position){
		HeaderDialog dialog = new HeaderDialog(ToShaiDanActivity.this) {
			@Override
			public void getGallery() {
				switch (position) {
				case 0:
					startGallery(GALLERY_REQUEST_CODE);
					break;
				case 1:
					startGallery(GALLERY_REQUEST_CODE1);
					break;
				case 2:
					startGallery(GALLERY_REQUEST_CODE2);
					break;

				default:
					break;
				}
				
			}
			@Override
			public void getCamera() {
				switch (position) {
				case 0:
					// The empty file is created first, and its Uri is passed as EXTRA_OUTPUT so
					// the camera writes the full image there; onActivityResult then reads it back
					// through mimg1.
					mimg1 = new File(Environment.getExternalStorageDirectory(), "img1.jpg");
					try {
						mimg1.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					startCamera(mimg1,CAMERA_REQUEST_CODE);
					break;
				case 1:
					mimg2 = new File(Environment.getExternalStorageDirectory(), "img2.jpg");
					try {
						mimg2.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					startCamera(mimg2,CAMERA_REQUEST_CODE1);
					break;
				case 2:
					mimg3 = new File(Environment.getExternalStorageDirectory(), "img3.jpg");
					try {
						mimg3.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					startCamera(mimg3,CAMERA_REQUEST_CODE2);
					break;
				default:
					break;
				}
			}
		};
		dialog.show();
	}

	// 打开相机
	public void startCamera(File photoFile,int requestcode) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(cameraIntent, requestcode);
	}

	// 打开相册
	public void startGallery(int requestcode) {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(galleryIntent, requestcode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave the slot and its thumbnail unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				list.set(0, mimg1.getAbsolutePath());
				// Only a 200 by 200 thumbnail is shown, while the slot keeps the full-size path
				// for upload.
				bitmap = BitmapTools.getBitmapFromFile(mimg1, 200, 200);
				img1.setImageBitmap(bitmap);
				break;
			case CAMERA_REQUEST_CODE1:
				list.set(1, mimg2.getAbsolutePath());
				bitmap = BitmapTools.getBitmapFromFile(mimg2, 200, 200);
				img2.setImageBitmap(bitmap);
				break;
			case CAMERA_REQUEST_CODE2:
				list.set(2, mimg3.getAbsolutePath());
				bitmap = BitmapTools.getBitmapFromFile(mimg3, 200, 200);
				img3.setImageBitmap(bitmap);
				break;

			case GALLERY_REQUEST_CODE:
				setimg(data,0,img1);
				break;

			case GALLERY_REQUEST_CODE1:
				setimg(data,1,img2);
				break;

			case GALLERY_REQUEST_CODE2:
				setimg(data,2,img3);
				break;

			}
		}
	}
	public void setimg(Intent data,int index,ImageView imageView){
		Uri selectedImage  = data.getData();
		// A file-scheme Uri whose path exists is used directly; otherwise the path is looked up in
		// the MediaStore DATA column of the content Uri.
		File file1 = new File(selectedImage.getPath());
		String picturePath = null;
		if (file1.exists()) {
			picturePath = data.getData().getPath();
			list.set(index, picturePath);
		} else {
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
			c.moveToFirst();
			int columnIndex = c.getColumnIndex(filePathColumns[0]);
			picturePath = c.getString(columnIndex);
			list.set(index, picturePath);
			c.close();
		}
		bitmap = BitmapTools.getBitmapFromFile(new File(picturePath), 200, 200);
		imageView.setImageBitmap(bitmap);
	}
	
	class ShareUploadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing first keeps a retry after a failed upload from sending the same photo
			// twice.
			list2.clear();
			for (int i = 0; i < list.size(); i++) {
				if(!TextUtils.isEmpty(list.get(i))){
					try {
						// Names follow the slot index, so slots 0 and 2 give "0temp.jpg" and
						// "2temp.jpg"; empty slots are skipped, so list2 can hold fewer than three
						// files.
						File f = new File(Environment.getExternalStorageDirectory(), i+"temp.jpg");
						OutputStream os = new FileOutputStream(f);
						Bitmap bi = BitmapFactory.decodeFile(list.get(i));
						// JPEG quality 10 on the 0 to 100 scale shrinks the upload; if decoding or
						// writing fails, that photo is simply left out.
						bi.compress(Bitmap.CompressFormat.JPEG, 10, os);
						list2.add(f);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The form fields are read here on the UI thread because they come from the EditText
			// views; doInBackground uses the params field, not its own argument.
			params = new HashMap<String, String>();
			params.put("uid", app.getUid());
			params.put("aid", aidString);
			params.put("qs", qs);
			params.put("suntitle", title.getText().toString().trim());
			params.put("suncontent", content.getText().toString().trim());
			
			// The progress dialog stays up until mHandler receives a success or failure message.
			showDialog();
		}
		@Override
		protected String doInBackground(String... params) {
			// The result is not delivered through onPostExecute; UploadService reports it to
			// mHandler instead.
			upload();
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	public void upload(){
		// mHandler is created with the activity, so its messages are handled on the UI thread,
		// where dialogs and views may be touched.
		UploadService uploadService = new UploadService(mHandler);
		uploadService.uploadFileToServer(params,list2);
		
	}
	
	/**
	 * Returns the extension including the dot, e.g. "a.jpg" gives ".jpg"; a name with no dot makes
	 * lastIndexOf return -1, so substring throws.
	 */
	private String getFileType(String fileName) {
		int i = fileName.lastIndexOf(".");
		return fileName.substring(i, fileName.length());
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success the temporary JPEGs are removed, the application is flagged and the
			// screen closes.
			case UploadService.UPLOAD_SUCCESS:
				dismissDialog();
				Toast.makeText(ToShaiDanActivity.this, "分享成功", Toast.LENGTH_LONG).show();
				for (int i = 0; i < list.size(); i++) {
					if(!TextUtils.isEmpty(list.get(i))){
					}
				}
				for (int i = 0; i < list2.size(); i++) {
					list2.get(i).delete();
				}
				// The success is recorded on the shared application object before the screen
				// closes.
				app.setShaidan(true);
				finish();

				break;
			// A failure leaves the screen open and keeps the temporary files. The next commit
			// rewrites them under the same names.
			case UploadService.UPLOAD_FAIL:
				dismissDialog();
				Toast.makeText(ToShaiDanActivity.this, "网络错误", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
