/*
 * Shows one homework attachment passed in as the "fileInfo" extra, and on a tap of the download
 * text either opens it from the local homework folder or downloads it there first. onCreate
 * resolves that folder before initViews runs, and openOrDownloadFile needs both the folder and the
 * FileInfo. The download callbacks drive one reused progress dialog through showProgress and
 * dismissProgress. A finished file goes to openFile, which starts a viewer chosen by MIME type.
 * Tapping the outer layout closes the screen.
 */
package com.pelvano.student.activity.homework;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.Style;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.norlebex.R;
import com.pelvano.comp.dialog.LoadingDialog;
import com.pelvano.library.util.Logger;
import com.pelvano.student.bean.FileInfo;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.FileOpener;
import com.pelvano.student.mobile.utils.FileStorage;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/***
 * 下载作业
 */
public class FileDownActivity extends BaseActivity implements View.OnClickListener {
    private static Executor downloadExecutor = Executors.newFixedThreadPool(200);
    private LinearLayout fatherLayout;
    private LinearLayout contentLayout;
    private ImageView showImage;
    private TextView fileNameText;
    private TextView downloadText;
    private FileInfo fileInfo;
    /**
     * Starts as "" so the suffix checks in initViews still run without a NullPointerException when
     * no FileInfo was passed.
     */
    private String suffix = "";
    /**
     * The homework folder that every download lands in; it is set in onCreate before any click can
     * reach openOrDownloadFile.
     */
    private String downloadDir2;
    LoadingDialog progressDialog3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_down_activity);
        downloadDir2 = FileStorage.getInstance().getPath("/yimi/" + "homework");
        initViews();
    }

    private void initViews() {
        fileInfo = (FileInfo) getIntent().getSerializableExtra("fileInfo");
        fatherLayout = (LinearLayout) findViewById(R.id.id_father_linear);
        contentLayout = (LinearLayout) findViewById(R.id.id_content_linear);
        showImage = (ImageView) findViewById(R.id.id_show_image);
        fileNameText = (TextView) findViewById(R.id.id_filename_text);
        downloadText = (TextView) findViewById(R.id.id_downLoad_text);
        if (fileInfo != null) {
            suffix = fileInfo.getSuffix();
        }
        // The suffix picks the preview: JPG and PNG load the remote image with a placeholder, PPT,
        // PDF and DOC get fixed icons, and any other suffix leaves the ImageView as the layout
        // defines it.
        if (suffix.equals("JPG") || suffix.equals("PNG")) {
            Glide.with(context).load(fileInfo.getShowImageUrl()).placeholder(R.drawable.pic).into(showImage);
        }else {
            if (suffix.equals("PPT")) {
                showImage.setImageResource(R.drawable.ppt);
            } else if (suffix.equals("PDF")) {
                showImage.setImageResource(R.drawable.pdf);
            } else if (suffix.equals("DOC")) {
                showImage.setImageResource(R.drawable.doc);
            }
        }

        if (fileInfo != null) {
            fileNameText.setText(fileInfo.getFileName());
        }
        // contentLayout gets a listener but falls into the default branch, so a tap on it does
        // nothing; only id_father_linear closes the screen.
        fatherLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        downloadText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_father_linear:
                finish();
                break;
            case R.id.id_downLoad_text:
                openOrDownloadFile();
                break;
            default:
                break;
        }
    }

    private void openOrDownloadFile() {
        Logger.log("SSSS", "下载路径==" + downloadDir2 + "/" + fileInfo.getFileName());
        // The local path is the homework folder plus the attachment name exactly as the server
        // sent it, so the name can contain separators or "..".
        final File file = new File(downloadDir2 + "/" + fileInfo.getFileName());
        // If the resolved path would leave the folder, or cannot be resolved at all, the screen
        // closes without downloading or opening anything.
        if (!isInsideDownloadDir(file)) {
            finish();
            return;
        }
        // An existing file is treated as complete and opened directly; only a missing file
        // triggers a download.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            HttpUtils http = new HttpUtils();
            http.download(fileInfo.getShowImageUrl(),
                    file.toString(),
                    false,
                    false,
                    new RequestCallBack<File>() {

                        @Override
                        public void onStart() {
                            Logger.log("SSSS", "onStart");
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            Logger.log("SSSS", "aa==" + current);
                            // The percentage is truncated to an int. For example, current 512 of
                            // total 2048 gives 0.25 * 100 = 25, shown as "正在下载作业25/100".
                            showProgress("正在下载作业" + (int) (((current * 1.0) / total) * 100) + "/100");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            dismissProgress();
                            // The activity finishes before the viewer starts, so pressing back
                            // from the viewer skips this screen.
                            finish();
                            openFile(file);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Logger.log("SSSS", "error==" + error);
                            // the empty placeholder file would otherwise be opened on the next try
                            file.delete();
                            // The screen stays open after a failure, so the user can tap download
                            // again.
                            dismissProgress();
                        }
                    });
        } else {
            openFile(file);
            finish();
        }
    }

    /**
     * Both paths are made canonical, which resolves "." , ".." and symbolic links, before
     * comparing prefixes. A name such as "../x.pdf" resolves outside the folder and returns false.
     * The added separator also rejects a sibling folder like ".../homework2" that merely starts
     * with the same text. An IOException counts as outside.
     */
    private boolean isInsideDownloadDir(File file) {
        try {
            String basePath = new File(downloadDir2).getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = FileOpener.getInstance().getMimeType(file); //获取文件file的MIME类型
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);
    }

    /**
     * The dialog cannot be dismissed by touching outside it, so it stays until dismissProgress.
     */
    private void showProgress(String str) {
        // The first call builds and shows the dialog; later calls, such as each onLoading tick,
        // only replace its message.
        if (progressDialog3 == null) {
            progressDialog3 = new LoadingDialog(context, str);
            progressDialog3.setCanceledOnTouchOutside(false);
            progressDialog3.setBackground(context.getResources().getDrawable(R.drawable.customizable_translucent_share_white));
            progressDialog3.setColor(Color.BLACK);
            progressDialog3.setTextSize(16);
            progressDialog3.setSpinStyle(Style.WAVE);
            progressDialog3.show();
        } else {
            progressDialog3.setMessage(str);
        }
    }

    /**
     * Any exception thrown by dismiss is swallowed. The field is not cleared, so a later
     * showProgress updates the same dialog instead of creating a new one.
     */
    private void dismissProgress() {
        if (progressDialog3 != null) {
            try {
                progressDialog3.dismiss();
            } catch (Exception ex) {
            }
        }
    }
}
