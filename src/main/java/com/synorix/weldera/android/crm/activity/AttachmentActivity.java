/*
 * Shows one attachment: it splits the "fileInfo" extra into an id, a base name and an extension,
 * puts the name and a type icon in the title area, and then opens the file. dealProcessLogic
 * builds a cache path under external storage "welderaFile". It opens a cached copy at once;
 * otherwise it downloads the bytes, writes them under the same name and then opens them. The file
 * field is the hand-off between dealProcessLogic and defineView, and the bottom button runs the
 * lookup again.
 */
package com.synorix.weldera.android.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.utils.AttachmentUtils;
import com.synorix.weldera.android.crm.utils.FileFormatParams;

import java.io.File;

/**
 * 查看附件界面
 */
public class AttachmentActivity extends BaseActivity implements View.OnClickListener {
	private TextView fileButton; // 底部按钮
	private ImageView fileImg; // 文件类型
	private String fileInfo;// 文件详情
	private String fileId;// 文件ID
	private String fileName;// 文件名称
	private String fileType;// 文件类型
	private File file;// 下载的文件信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_attachment);
	}

	@Override
	protected Context getContext() {
		context = this;
		return this;
	}

	@Override
	protected void findViewById() {
		fileInfo = getIntent().getStringExtra("fileInfo");
		// The extra is read as id, first dot, then the name. For example, "42.report.v2.pdf" gives
		// fileId "42" and fileName "report.v2.pdf". The following lines take fileType "pdf" from
		// after the last dot and shorten fileName to "report.v2".
		fileId = fileInfo.substring(0, fileInfo.indexOf("."));
		fileName = fileInfo
				.substring(fileInfo.indexOf(".") + 1, fileInfo.length());
		fileType = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length());
		fileName = fileName.substring(0,
				fileName.length() - fileType.length() - 1);
		// The rebuilt name, for example "<name>_42.pdf", is the cache file name under welderaFile.
		// The id suffix keeps attachments with equal names apart.
		fileInfo = FileFormatParams.getFileName(fileName) + "_" + fileId + "."
				+ fileType;
		// 顶部
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		// 右上角编辑按钮主体
		LinearLayout function_button = (LinearLayout) findViewById(
				R.id.to_hand).findViewById(R.id.function_button);
		// Empties the title bar's right-hand button area, so this screen shows no action button
		// there.
		function_button.removeAllViews();
		fileImg = (ImageView) findViewById(R.id.fileImg);
		fileButton = (TextView) findViewById(R.id.fileButton);
		TextView title_name = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		title_name.setText(fileName + "." + fileType);
		// The icon is chosen from the extension alone.
		fileImg.setImageResource(FileFormatParams.getFileImage(fileType));
	}

	@Override
	protected void defineView() {
		// file stays null when the download returned nothing usable, so the user gets a retry
		// message instead of an open attempt.
		if (file != null) {
			AttachmentUtils.openFile(file, this);
		} else {
			Toast.makeText(this, "文件下载失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		fileButton.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		filePath = filePath + File.separator + "welderaFile" + File.separator
				+ fileInfo;
		// A cached copy is reused without any network request.
		if (FileFormatParams.fileIsExists(filePath)) {
			file = new File(filePath);
			defineView();
		} else {
			// params and ykRequest are inherited request objects. download "1" is sent with the
			// attachment id.
			params.put("attachmentID", fileId);
			params.put("download", "1");
			ykRequest.setParams(params);
			ykRequest.setUrl(R.string.workreport_appattachmentdownload);
			getDataFromServer(ykRequest, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					// A null response is shown as the file no longer existing; file is left
					// unchanged.
					if (paramObject == null) {
						Toast.makeText(context, "文件已不存在", Toast.LENGTH_SHORT)
								.show();
					} else {
						byte[] paramObj = (byte[]) paramObject;
						// Writes the bytes under the same rebuilt name that the cache check looks
						// for, so the next open finds it locally.
						file = FileFormatParams.getFileFromBytes(paramObj,
								fileInfo, AttachmentActivity.this);
						defineView();
					}
				}
			}, getString(R.string.downloading));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fileButton:
			// Repeats the cache check and download, so a failed download can be retried.
			dealProcessLogic();
			break;
		case R.id.back:
			finish();
			break;
		}
	}
}
