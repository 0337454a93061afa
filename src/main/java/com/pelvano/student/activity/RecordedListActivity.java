/*
 * Shows the recorded segments of one lesson, passed in through the intent, and lets the user
 * download, play and delete them. A row tap checks local storage through FileStorage and then
 * either plays the segment or starts FileDownloader jobs. The download callbacks below set the
 * ready flags and move the tapped row's state in RecordedAdapter. Old-format segments pair one
 * .txt with one .mp3 and play through PlayRecordedActivity, after any courseware images are
 * fetched; newer ones pair the .txt with an mp3 list and play through RecordedPlayer. Server
 * deletes go out through RequestTask, and their replies come back in onAppError under the mark
 * "deleteVideo".
 */
package com.pelvano.student.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mc.comp.dialog.ConfirmDialog;
import com.android.mc.util.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlebex.R;
import com.pelvano.comp.dialog.LoadingDialog;
import com.pelvano.common.AppPaths;
import com.pelvano.download.FileDownloader;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.library.model.domain.RecordItem;
import com.pelvano.library.model.domain.VoiceInfo;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.rab.play.RecordDataHandler;
import com.pelvano.rab.play.RecordManager;
import com.pelvano.rab.play.RecordedPlayer;
import com.pelvano.rab.view.PlayRecordedActivity;
import com.pelvano.student.net.RequestTask;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.DialogUtil;
import com.pelvano.student.mobile.utils.FileStorage;
import com.pelvano.student.mobile.utils.RecordParser;
import com.pelvano.student.mobile.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordedListActivity extends BaseActivity implements
		OnClickListener, FileDownloader.Listener {
	private ImageView backButton, rightButton, selectImage;
	private LinearLayout bottomLayout, selectAllLayout;
	private TextView titleText, deleteText;
	private ListView listView;
	private RecordedAdapter adapter;
	private List<VoiceInfo> voiceInfos;
	/**
	 * Set once in onCreate from the first entry's version name, and used for every row to choose
	 * between the single-mp3 path and the mp3-list path.
	 */
	private boolean oldVersion;
	private String lessonId, subjectName, teacherName, sdCardFilePath,
			sdCardPath;
	/**
	 * txtReady, mp3Ready and mp3ListReady describe only the most recently tapped row. They are
	 * written both by the tap handler and by the download callbacks, which compare them to decide
	 * when that row is complete.
	 */
	private boolean lessonDownloaded, txtReady, mp3Ready, mp3ListReady;
	private LoadingDialog loadingDialog;
	private ConfirmDialog confirmDialog;
	private Handler handler;
	private boolean deleting;
	/**
	 * Row whose state the download callbacks update; it is set only when a tap has to start
	 * downloads.
	 */
	private int clickPosition;
	/**
	 * Title for PlayRecordedActivity, captured before the image download starts because
	 * onImagesDownloaded gets no position.
	 */
	private String dialogTitle;
	/**
	 * Rebuilt on every tap of a ready old-format row from the parsed trail entries; a non-empty
	 * list makes playback wait for the image download.
	 */
	List<String> coursewareUrls = null;
	/**
	 * Caret-joined ids of the rows marked for delete, built in onClick and read later by the
	 * confirm dialog's listener.
	 */
	String deleteIds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordedlist_activity);

		// initViews must run first because initData attaches listeners to the views it looks up.
		initViews();
		initData();

		// 次版本号不大于2为旧版：每段录播对应单个mp3
		String verionName = voiceInfos.get(0).getVersionName();
		// The second dot-separated part is the minor version: "1.2.0" gives 2 and is old format,
		// while "1.3" gives 3 and is new. voiceInfos must be non-empty and the version must have a
		// numeric second part, or this throws.
		if (Integer.parseInt(verionName.split("\\.")[1]) <= 2) {
			oldVersion = true;
		} else {
			oldVersion = false;
		}
		// This Handler is bound to the UI thread's looper, so the delete worker thread can post to
		// it. The worker posts once per delete; clearing deleting here marks the delete done.
		handler = new Handler() {
			// Runs on the UI thread after the background delete succeeds. It resets every row to
			// state 0; getView then raises a row back to 2 only if its files still exist.
			public void handleMessage(Message msg) {
				confirmDialog.dismiss();
				adapter.resetStates();
				deleting = false;
			};
		};

	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.image_back);
		titleText = (TextView) findViewById(R.id.text_title);
		rightButton = (ImageView) findViewById(R.id.text_right);
		listView = (ListView) findViewById(R.id.recordedlist_listView);
		bottomLayout = (LinearLayout) findViewById(R.id.linear_bottom);
		selectAllLayout = (LinearLayout) findViewById(R.id.linear_all_select);
		selectImage = (ImageView) findViewById(R.id.image_select);
		deleteText = (TextView) findViewById(R.id.delete_text);
		setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
	}

	private void initData() {
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		selectAllLayout.setOnClickListener(this);
		deleteText.setOnClickListener(this);

		Intent intent = getIntent();
		// The "datas" extra must hold a List of VoiceInfo. The adapter copies the list but shares
		// the same VoiceInfo objects, so delete marks set through the adapter are visible here.
		voiceInfos = (List<VoiceInfo>) intent.getSerializableExtra("datas");
		lessonId = intent.getStringExtra("lessonId");
		teacherName = intent.getStringExtra("teacherName");
		subjectName = intent.getStringExtra("subjectName");
		// The literal string "null" is treated like a missing name, so it never appears in the
		// title.
		if (teacherName == null || teacherName.equals("null")) {
			teacherName = "";
		}
		titleText.setText("【" + "编号" + lessonId + "】 " + subjectName + " "
				+ teacherName);
		rightButton.setImageResource(R.drawable.trash_icon);

		// Only an initial value; each tap recomputes it, so storage that becomes ready later is
		// picked up.
		lessonDownloaded = FileStorage.getInstance().isSdCardReady(lessonId);

		adapter = new RecordedAdapter(this, voiceInfos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				lessonDownloaded = FileStorage.getInstance().isSdCardReady(lessonId);
				if (lessonDownloaded) {

					// Paths are relative to the FileStorage root as lessonId/segmentId plus an
					// extension; downloadTrail and downloadVideo save files under the same names.
					txtReady = FileStorage.getInstance().fileExists(
							lessonId + "/" + voiceInfos.get(position).getId()
									+ ".txt");
					if (oldVersion) {
						mp3Ready = FileStorage.getInstance().fileExists(
								lessonId + "/"
										+ voiceInfos.get(position).getId()
										+ ".mp3");
					} else {
						// New-format readiness depends on every file in the segment's mp3 list,
						// filtered by its hasVoice data.
						mp3ListReady = FileStorage.getInstance().hasMp3List(
								lessonId,
								voiceInfos.get(position).getmMp3List(),
								voiceInfos.get(position).getmHasVoice());
					}
					if (oldVersion) {
						if (txtReady && mp3Ready) {
							long txtSize = FileStorage.getInstance().getFileSize(
									lessonId,
									voiceInfos.get(position).getId() + ".txt");
							long mp3Size = FileStorage.getInstance().getFileSize(
									lessonId,
									voiceInfos.get(position).getId() + ".mp3");
							// A zero-length file is treated as broken. The empty file is deleted
							// so the next tap downloads it again, and the row goes back to state
							// 0. If both files are empty, only the .txt is removed on this tap.
							if (txtSize == 0 || mp3Size == 0) {
								if (txtSize == 0) {
									FileStorage.getInstance().deleteFile(
											lessonId,
											voiceInfos.get(position).getId()
													+ ".txt");
								} else if (mp3Size == 0) {
									FileStorage.getInstance().deleteFile(
											lessonId,
											voiceInfos.get(position).getId()
													+ ".mp3");
								}
								ToastUtil.show(RecordedListActivity.this, "文件错误");
								adapter.setItemState(position, 0);
							} else {
								loadingDialog = new LoadingDialog(
										RecordedListActivity.this, "加载资源文件...");
								loadingDialog.show();
								// Reset for every tap, so URLs from a previously tapped segment
								// are never downloaded again here.
								coursewareUrls = new ArrayList<String>();
								List<String> mTxtList = new ArrayList<String>();
								String recordPath = lessonId
										+ "/"
										+ voiceInfos.get(position).getId();
								// Kept without an extension. ".txt" is added for reading here, and
								// the bare path goes to PlayRecordedActivity as "sdCard", with the
								// lesson directory as "sdCardPath".
								sdCardFilePath = Environment
										.getExternalStorageDirectory().getPath()
										+ "/Yimi/doc/" + recordPath;
								sdCardPath = Environment
										.getExternalStorageDirectory().getPath()
										+ "/Yimi/doc/"
										+ lessonId;
								Logger.debug("record", "路径==" + sdCardFilePath + ".txt");
								File file = new File(sdCardFilePath + ".txt");
								List<RecordItem> mCanvasDate = null;
								// All lines are read first and then parsed together, scaled to the
								// screen size held by AppContextHolder.
								try {
									final BufferedReader reader = new BufferedReader(
											new FileReader(file));
									try {
										String line = null;
										while ((line = reader.readLine()) != null) {
											mTxtList.add(line);
										}
									} finally {
										// Closing in finally releases the file even when a read
										// fails partway.
										reader.close();
									}
									mCanvasDate = new RecordParser(mTxtList,
											AppContextHolder.screenWidth,
											AppContextHolder.screenHeight).parse();
									Logger.debug("record",
											"mCanvasDate.size()=="
													+ mCanvasDate.size());
									// Entries are dispatched by type. Teacher and student messages
									// go to RecordDataHandler's static setters, while courseware
									// paths and uploaded picture paths are collected into
									// coursewareUrls for download.
									for (int i = 0; i < mCanvasDate.size(); i++) {
										String keyType = "";
										String messageString = "";
										keyType += mCanvasDate.get(i).getType();
										List<String> coursePaths = mCanvasDate
												.get(i).getCoursewarePaths();
										if (keyType.equals("teacher")) {
											messageString = mCanvasDate.get(i)
													.getMessage();
											RecordDataHandler
													.setTeacherData(messageString);
										} else if (keyType.equals("student")) {
											messageString = mCanvasDate.get(i)
													.getMessage();
											RecordDataHandler
													.setStudentData(messageString);
										} else if (keyType
												.equals("coursewareAddress")) {
											for (int j = 0; j < coursePaths
													.size(); j++) {
												String coursePath = coursePaths
														.get(j);
												coursewareUrls.add(coursePath);
											}
										} else if (keyType.equals("uploadpic")) {
											String coursePath2 = mCanvasDate
													.get(i).getUploadPicPath();
											coursewareUrls.add(coursePath2);
										}
									}
								} catch (IOException e) {

									// After a read failure mCanvasDate stays null and
									// coursewareUrls stays empty, so the else branch below closes
									// the dialog without launching the player.
									e.printStackTrace();
								}
								// With images to fetch, playback is deferred to
								// onImagesDownloaded. For position 2 the title becomes the list
								// title followed by "(3)".
								if (coursewareUrls.size() > 0) {
									FileDownloader downloadTool = new FileDownloader(
											RecordedListActivity.this);
									dialogTitle = titleText.getText() + "("
											+ (position + 1) + ")";
									downloadTool
											.setListener(RecordedListActivity.this);
									downloadTool.downloadImages(coursewareUrls, lessonId);
									
								} else {
									if (loadingDialog != null) {
										loadingDialog.dismiss();
									}
									// A null mCanvasDate means the trail could not be read, so
									// nothing is launched.
									if(mCanvasDate!=null){
										String title = titleText.getText() + "("
												+ (position + 1) + ")";
										Intent intent = new Intent(
												RecordedListActivity.this,
												PlayRecordedActivity.class);
										intent.putExtra("title", title);
										intent.putExtra("sdCard", sdCardFilePath);
										intent.putExtra("sdCardPath", sdCardPath);
										startActivity(intent);
									}
								}
							}
						} else {
							// Only the missing files are requested. Each completion callback
							// checks both flags, so the dialog closes and the row reaches state 2
							// only when both files are present.
							loadingDialog = new LoadingDialog(
									RecordedListActivity.this, "正在下载...");
							loadingDialog.show();
							if (!txtReady) {
								downloadTrail(lessonId, position);
							}
							if (!mp3Ready) {
								downloadVideo(lessonId, position);
							}
							clickPosition = position;
							// State 1 makes getView show the downloading label and icon until a
							// callback or reset changes it.
							adapter.setItemState(position, 1);
						}
					} else {
						if (txtReady && mp3ListReady) {
							long txtSize = FileStorage.getInstance().getFileSize(
									lessonId,
									voiceInfos.get(position).getId() + ".txt");
							FileStorage.getInstance().checkMp3List(lessonId,
									voiceInfos.get(position).getmMp3List(),
									voiceInfos.get(position).getmHasVoice());
							// Only the trail size is checked in this branch; the mp3 list was
							// checked just above through checkMp3List.
							if (txtSize == 0) {
								if (txtSize == 0) {
									FileStorage.getInstance().deleteFile(
											lessonId,
											voiceInfos.get(position).getId()
													+ ".txt");
								}
								ToastUtil.show(RecordedListActivity.this, "文件错误");
								adapter.setItemState(position, 0);
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
							} else {
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								// RecordManager is reset before each play. The datas array order
								// is lesson path, row title and lessonId.
								RecordManager.reset();
								String[] datas = new String[] {
										AppPaths.getLessonPath(lessonId),
										titleText.getText() + "("
												+ (position + 1) + ")",
										lessonId };
								new RecordedPlayer(RecordedListActivity.this)
										.play(datas);
							}
						} else {
							loadingDialog = new LoadingDialog(
									RecordedListActivity.this, "加载资源文件...");
							loadingDialog.show();
							// Set before the downloads because downloadMp3List reads clickPosition
							// to choose the segment's lists.
							clickPosition = position;
							if (!txtReady) {
								downloadTrail(lessonId, position);
							}
							if (!mp3ListReady) {
								downloadMp3List(lessonId);
							}
							adapter.setItemState(position, 1);
						}
					}
				} else {
					// Without ready storage, no file checks or downloads are attempted.
					ToastUtil.show(RecordedListActivity.this, "SD卡不存在");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.text_right:
			// Confirms clearing everything downloaded for this lesson, which is its whole
			// directory under AppPaths.docDir.
			confirmDialog = new ConfirmDialog(this);
			confirmDialog.setTitle("清除已下载内容");
			confirmDialog.setMessage("确定清除本课程已下载内容？");
			confirmDialog.setPositiveButton("确定",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Set before the worker starts; the worker posts to handler only while
							// this is still true.
							deleting = true;
							final File file = new File(AppPaths.docDir
									+ "/" + lessonId);
							// The directory delete and the image-cache clears run off the UI
							// thread. The result is passed back through handler because only the
							// UI thread may touch the dialog and adapter.
							new Thread(new Runnable() {
								public void run() {
									try {
										FileUtil.deleteFile(file);
										ImageLoader.getInstance()
												.clearDiscCache();
										ImageLoader.getInstance().clearMemoryCache();
										// The message is sent only when the directory is really
										// gone; otherwise the confirm dialog stays open.
										if (!file.exists()) {
											if (deleting) {
												handler.sendEmptyMessage(0x1111);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								};
							}
							) {
							}.start();
						}
					});
			confirmDialog.setNegativeButton("取消",
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							confirmDialog.dismiss();
						}
					});
			confirmDialog.show();
			if (!confirmDialog.isShowing()) {
				Logger.log("SSSS", "dialogisDismiss");
				new Thread() {
					public void run() {
						try {
							for (int i = 0; i < 5; i++) {
								sleep(1000);
								Logger.log("SSSS", "i==" + i);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					};
				}.start();
			}
			break;
		case R.id.linear_all_select:
			// Flips the select-all flag and applies it to every row; toggling single rows never
			// changes this flag.
			if (allSelected) {
				allSelected = false;
				selectImage.setImageResource(R.drawable.change_recorded_null_icon);
			} else {
				allSelected = true;
				selectImage.setImageResource(R.drawable.change_recorded_check_icon);
			}
			adapter.selectAll(allSelected);
			break;
		case R.id.delete_text:
			// Rebuilt from scratch on every press. For example, rows with ids 11 and 12 marked
			// give "11^12".
			deleteIds = null;
			for (int i = 0; i < voiceInfos.size(); i++) {
				if (voiceInfos.get(i).isDelete()) {
					String id = voiceInfos.get(i).getId();
					if (deleteIds == null) {
						deleteIds = id;
					} else {
						if (deleteIds == id) {
							deleteIds = id;
						} else {
							deleteIds += "^" + id;
						}
					}
				}
			}
			Logger.log("ZGPPP", "deleteID==" + deleteIds);
			// A null value means no row is marked, so no dialog is shown.
			if (deleteIds != null) {
				DialogUtil
						.showConfirmDialog(this, "提示", "您确定要删除所选的录播课程吗？", null,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Sends the joined ids; rows and files are removed only
										// after the server reply arrives in onAppError.
										deleteVideos(deleteIds);
									}
								});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Select-all toggle state, read and flipped by the linear_all_select case of onClick.
	 */
	private boolean allSelected;

	// 下载学生数据文件
	private void downloadTrail(String id, int position) {
		String trailId = "";
		// With AppFlags.useEmType, "&type=EM" is appended to the id, so the query gains an extra
		// parameter; id 42 gives trailId=42&type=EM.
		if (AppFlags.useEmType) {
			trailId = "" + voiceInfos.get(position).getId() + "&type=EM";
		} else {
			trailId = voiceInfos.get(position).getId();
		}
		// The request path carries the current user's id from UserInfo along with the trail id.
		FileDownloader downloadTool = new FileDownloader(this,
				"/lesson/getStuTrail?userId=" + UserInfo.getUser().getId()
						+ "&trailId=" + trailId);
		downloadTool.setListener(this);
		// Saved as segmentId.txt under the lesson directory; completion arrives through
		// onTxtDownloaded.
		downloadTool.downloadTxt(id, voiceInfos.get(position).getId() + ".txt");
	}

	// 下载老师讲课语音
	private void downloadVideo(String id, int position) {
		String videoId = "";
		// Same EM suffix rule as downloadTrail, applied to the video id.
		if (AppFlags.useEmType) {
			videoId = "" + voiceInfos.get(position).getId() + "&type=EM";
		} else {
			videoId = voiceInfos.get(position).getId();
		}
		FileDownloader downloadTool = new FileDownloader(this,
				"/lesson/getStuVideo?userId=" + UserInfo.getUser().getId()
						+ "&videoId=" + videoId);
		downloadTool.setListener(this);
		// Saved as segmentId.mp3 under the lesson; completion arrives through onMp3Downloaded.
		downloadTool.downloadMp3(id, voiceInfos.get(position).getId() + ".mp3");

	}

	/**
	 * The mp3 list and id list are taken from the clicked entry. idString is the lesson id.
	 */
	private void downloadMp3List(String idString) {
		// Completion arrives through onMp3ListDownloaded, which marks the row at clickPosition as
		// done.
		FileDownloader downloadTool = new FileDownloader(this);
		downloadTool.setListener(this);
		downloadTool.downloadMp3List(voiceInfos.get(clickPosition).getmMp3List(), voiceInfos.get(clickPosition)
				.getmIdList(), voiceInfos.get(clickPosition).getmHasVoice(), idString);
	}

	/**
	 * ids is the caret-joined list from onClick. The request is tagged "deleteVideo" so its reply
	 * is routed to the matching branch of onAppError.
	 */
	private void deleteVideos(String ids) {
		Logger.log("SSSS", "deleteID==" + ids);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", "" + UserInfo.getUser().getId());
		map.put("ids", ids);
		new RequestTask(this, "deleteVideo").request("/lesson/delStuTrailVideo", map);
	}

	// RecordedAdapter
	class RecordedAdapter extends BaseAdapter {
		/**
		 * The adapter's own list, filled with the same VoiceInfo objects the activity holds.
		 */
		private List<VoiceInfo> voices = new ArrayList<VoiceInfo>();
		/**
		 * One field reused on each getView call, pointing at the holder of the row being bound.
		 */
		private ViewHolder holder = null;
		/**
		 * One state per row, sized once from the initial list. Values are 0 not downloaded, 1
		 * downloading and 2 ready.
		 */
		private int[] states = null;
		/**
		 * When true, getView shows each row's check image.
		 */
		private boolean editMode = false;

		// 0 == 未下载， 1 == 正在下载， 2 == 下载完成
		public RecordedAdapter(Context context, List<VoiceInfo> voiceInfos) {
			voices.addAll(voiceInfos);
			inflater = LayoutInflater.from(context);
			// All rows start at 0; getView raises a row to 2 when its files already exist.
			states = new int[voices.size()];
		}

		/**
		 * The state is written at once, but the refresh is posted to the UI thread so download
		 * callbacks may call this from any thread.
		 */
		public void setItemState(int position, int state) {
			states[position] = state;
			RecordedListActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}

		public void setEditMode(boolean editMode) {
			this.editMode = editMode;
			notifyDataSetChanged();
		}

		public void resetStates() {
			for (int i = 0, len = states.length; i < len; i++) {
				states[i] = 0;
			}
			notifyDataSetChanged();
		}

		/**
		 * Sets the delete flag on the shared VoiceInfo objects, so the delete_text loop over
		 * voiceInfos sees the same marks.
		 */
		public void selectAll(boolean selectAll) {
			for (int i = 0; i < voices.size(); i++) {
				voices.get(i).setDelete(selectAll);
			}
			notifyDataSetChanged();
		}

		/**
		 * Replaces the rows and leaves edit mode; the states array keeps its size.
		 */
		public void setData(List<VoiceInfo> voiceInfos) {
			voices.clear();
			voices.addAll(voiceInfos);
			editMode = false;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return voices.size();
		}

		@Override
		public Object getItem(int position) {
			return voices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		private LayoutInflater inflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Captured as final so the check-image listener below toggles this row's VoiceInfo.
			final VoiceInfo voice = voices.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.recordedlist_list_item, parent, false);
				holder.checkImage = (ImageView) convertView
						.findViewById(R.id.check_image);
				holder.recordedName = (TextView) convertView
						.findViewById(R.id.recorded_name);
				holder.durationText = (TextView) convertView
						.findViewById(R.id.duration_text);
				holder.checkRecorded = (ImageView) convertView
						.findViewById(R.id.check_recorded);
				holder.downingText = (TextView) convertView
						.findViewById(R.id.downing);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.recordedName.setText("P" + (position + 1));
			// Files on disk override the stored state by raising it to 2. A lower state is never
			// set here, so state 1 stays until a callback or a reset changes it.
			boolean isStuData = FileStorage.getInstance().fileExists(
					lessonId + "/" + voice.getId() + ".txt");
			if (oldVersion) {
				boolean hasMp3 = FileStorage.getInstance().fileExists(
						lessonId + "/" + voice.getId() + ".mp3");
				if ((isStuData && hasMp3)) {
					states[position] = 2;
				}
			} else {
				boolean hasmp3List = FileStorage.getInstance().hasMp3List(lessonId,
						voice.getmMp3List(), voice.getmHasVoice());
				if ((isStuData && hasmp3List)) {
					states[position] = 2;
				}
			}
			if (states[position] == 0) {
				holder.checkRecorded.setImageResource(R.drawable.down_icon);
				holder.downingText.setVisibility(View.INVISIBLE);
			} else if (states[position] == 1) {
				holder.downingText.setVisibility(View.VISIBLE);
				holder.checkRecorded.setImageResource(R.drawable.downing_icon);
			} else if (states[position] == 2) {
				holder.checkRecorded.setImageResource(R.drawable.recorded_play_icon);
				holder.downingText.setVisibility(View.INVISIBLE);
			}
			holder.downingText.setTextColor(getResources().getColor(
					R.color.main_orange));
			// voiceTime must be a whole number of seconds in string form, or parseInt throws;
			// "3725" is shown as 01时02分05秒.
			int second = Integer.parseInt(voice.getVoiceTime());
			holder.durationText.setText("" + formatDuration(second));
			if (editMode) {
				holder.checkImage.setVisibility(View.VISIBLE);
			} else {
				holder.checkImage.setVisibility(View.GONE);
			}
			if (voice.isDelete()) {
				holder.checkImage
						.setImageResource(R.drawable.change_recorded_check_icon);
			} else {
				holder.checkImage
						.setImageResource(R.drawable.change_recorded_null_icon);
			}
			// A new listener is attached on every bind, so a recycled view always toggles the row
			// it currently shows.
			holder.checkImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (voice.isDelete()) {
						voice.setDelete(false);
					} else {
						voice.setDelete(true);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		ImageView checkImage;
		TextView recordedName;
		TextView durationText;
		ImageView checkRecorded;
		TextView downingText;
	}

	/**
	 * Splits seconds into hours, minutes and seconds. For example, 3725 gives 1, 2 and 5, and 45
	 * gives 0, 0 and 45.
	 */
	public static String formatDuration(int duration) {
		int second = duration % 60;
		int mimute = (duration / 60) % 60;
		int hour = (duration / 60) / 60;
		int templeSecond = second;
		int templeMinute = mimute;
		int templeHour = hour;
		// A value below 10 gets its temp set to 0, and that "0" is then prefixed to the real
		// value: 5 becomes "05", while 45 stays "45".
		if (second < 10) {
			templeSecond = 0;
		}
		if (mimute < 10) {
			templeMinute = 0;
		}
		if (hour < 10) {
			templeHour = 0;
		}
		String hourStr = String.valueOf(templeHour);
		String minuteStr = String.valueOf(templeMinute);
		String secondStr = String.valueOf(templeSecond);
		if (templeSecond == 0) {
			secondStr = secondStr + second;
		}
		if (templeMinute == 0) {
			minuteStr = minuteStr + mimute;
		}
		if (templeHour == 0) {
			hourStr = hourStr + hour;
		}
		// Hours are not capped, so 36000 gives 10时00分00秒 and larger totals give wider hour fields.
		return hourStr + "时" + minuteStr + "分" + secondStr + "秒";
	}

	@Override
	public void onTxtDownloaded() {
		// The trail file is needed in both formats, so each format checks it against its own audio
		// flag before closing the dialog.
		txtReady = true;
		if (oldVersion) {
			if (txtReady && mp3Ready) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				adapter.setItemState(clickPosition, 2);
			}
		} else {
			if (txtReady && mp3ListReady) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				adapter.setItemState(clickPosition, 2);
			}
		}
	}

	@Override
	public void onMp3Downloaded() {
		// Only the old format requests a single mp3, so this checks only against txtReady.
		mp3Ready = true;
		if (txtReady && mp3Ready) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			adapter.setItemState(clickPosition, 2);
		}
	}

	@Override
	public void onMp3ListDownloaded() {
		// Completes the new-format pair. The row at clickPosition goes to state 2 only when the
		// trail is also ready.
		mp3ListReady = true;
		Logger.log("SSSS", "downMp3ListComplete==");
		if (txtReady && mp3ListReady) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			adapter.setItemState(clickPosition, 2);
		}
	}

	// 下载完所有图片后
	@Override
	public void onImagesDownloaded() {
		// Launches the player with the title and paths that the tap stored before the image
		// download began.
		Logger.log("SSSS", "downImageComplete");
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		Intent intent = new Intent(RecordedListActivity.this,
				PlayRecordedActivity.class);
		intent.putExtra("title", dialogTitle);
		intent.putExtra("sdCard", sdCardFilePath);
		intent.putExtra("sdCardPath", sdCardPath);
		startActivity(intent);
	}

	@Override
	public void onAppError(String dataReceived, String mark) {
		// Server replies arrive here tagged by their request mark; only "deleteVideo" is handled,
		// and it needs both "result" and "message" keys.
		super.onAppError(dataReceived, mark);
		Log.i("SSSS", "dataReceived==" + dataReceived);
		if (mark.equals("deleteVideo")) {
			try {
				List<VoiceInfo> mVoiceInfos = new ArrayList<VoiceInfo>();
				String result = new JSONObject(dataReceived)
						.getString("result");
				String message = new JSONObject(dataReceived)
						.getString("message");

				// On success the old format keeps the unmarked rows and deletes each marked
				// segment's .txt and .mp3. The new format removes the whole lesson directory and
				// leaves mVoiceInfos empty, so the list shows no rows.
				if (result.equals("success")) {
					if (oldVersion) {
						for (int i = 0; i < voiceInfos.size(); i++) {
							if (!voiceInfos.get(i).isDelete()) {
								mVoiceInfos.add(voiceInfos.get(i));
							} else {
								String id = voiceInfos.get(i).getId();
								FileStorage.getInstance().deleteFile(lessonId,
										id + ".txt");
								FileStorage.getInstance().deleteFile(lessonId,
										id + ".mp3");
								ImageLoader.getInstance()
										.clearDiscCache();
								ImageLoader.getInstance().clearMemoryCache();
							}
						}
					} else {
						File file = new File(AppPaths.docDir
								+ "/" + lessonId);
						FileStorage.getInstance()
								.deleteDir(file);
						ImageLoader.getInstance().clearDiscCache();
						ImageLoader.getInstance().clearMemoryCache();
					}
					adapter.setData(mVoiceInfos);
				}

				// The server's message is shown whether or not the result is "success".
				ToastUtil.show(this, message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
