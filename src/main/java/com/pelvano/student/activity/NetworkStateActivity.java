/*
 * Runs a ping test against a server address and shows the result as one of three quality levels,
 * with options to pick another line and to call support. On start, initViews takes the address
 * stored under socketIP. When none is stored, it asks the API for a domain, resolves that domain
 * through DnsResolver and pings the resolved address. PingManager reports back through
 * onPingResult, which sets networkLevel and restyles the card. That level is handed to
 * NetworkLineDialog when the user opens the line picker, and confirming in that dialog goes on to
 * MainFragmentActivity.
 */
package com.pelvano.student.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.android.mc.app.AppContext;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.comp.dialog.NetworkLineDialog;
import com.pelvano.network.PingManager;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.library.util.DnsResolver;
import com.pelvano.library.model.domain.PingResult;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.storage.PreferenceHelper;
import com.pelvano.libs.ucpaas.common.JsonUtil;
import com.pelvano.student.mobile.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStateActivity extends BaseActivity implements View.OnClickListener, NetworkLineDialog.OnConfirmListener, PingManager.PingListener {
	private LinearLayout backLayout, networkStateLayout;
	private TextView titleText, lineStateText, lineContentText, changeLineText, contactUsText;
	private ImageView changeNetworkImage;

	/**
	 * Whether the contact text under the change-line link is showing; it starts false, so the
	 * first tap on change_line expands it.
	 */
	private boolean contactExpanded;

	/**
	 * Level codes shared by onPingResult, showNetworkLevel and NetworkLineDialog; showNetworkLevel
	 * draws something only for these three values.
	 */
	private final int levelGood = 1;
	private final int levelFine = 2;
	private final int levelBad = 3;
	/**
	 * Last computed level; it stays 0 until the first ping result arrives, so a dialog opened
	 * before then receives 0.
	 */
	private int networkLevel = 0;
	/**
	 * Shared PingManager instance; this activity registers itself as the listener each time a ping
	 * starts.
	 */
	PingManager pingTester;
	private DnsResolver dnsResolver;
	/**
	 * Address read from preferences under socketIP; the refresh button in showChangeLineDialog
	 * pings this value again.
	 */
	private String socketIp = "";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_state);

		// Views must be bound first, because setContactLink reads contactUsText.
		initViews();
		setContactLink();
	}

	private void initViews() {
		backLayout = (LinearLayout)findViewById(R.id.id_left_linear);
		titleText = (TextView)findViewById(R.id.text_title);
		networkStateLayout = (LinearLayout)findViewById(R.id.linear_network_state);
		lineStateText = (TextView)findViewById(R.id.line_state);
		lineContentText = (TextView)findViewById(R.id.line_content);
		changeNetworkImage = (ImageView)findViewById(R.id.change_network_image);
		changeLineText = (TextView)findViewById(R.id.change_line);
		contactUsText = (TextView)findViewById(R.id.contact_us);
		
		// setFlags replaces every paint flag with the underline flag, so anti-aliasing has to be
		// switched back on in the next line.
		changeLineText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		changeLineText.getPaint().setAntiAlias(true);
		
		titleText.setText("网络检测");
		backLayout.setOnClickListener(this);
		changeNetworkImage.setOnClickListener(this);
		changeLineText.setOnClickListener(this);
		// An empty stored address selects the lookup branch below; a non-empty one is pinged
		// directly in the else branch.
		socketIp = PreferenceHelper.getInstance(AppContextHolder.context,null).getString("socketIP","");
		if (socketIp.equals("")){
			Map<String, Object> map = new HashMap<>();
			map.put("apiVersion", com.pelvano.libs.business.BusinessConfig.API_VERSION);
			map.put("userId", UserInfo.getUser().getId());
			// Two chained requests: the API first returns JSON whose data.domain holds a host
			// name, and that host is then resolved over HTTP. If either request fails, its empty
			// failure handler runs and no ping starts.
			new ApiClient(AppContext.appContext).requestDomain(map, new ResponseCallback<String>() {

				@Override
				public void onSuccess(String str) {
					if (str != null) {
						String localDomain = JsonUtil.parseJsonMap(str).getJsonMap("data").getStr("domain");
						dnsResolver = new DnsResolver(localDomain);
						// DnsResolver builds the lookup URL from the domain; the response body is
						// read as text in onSuccess and parsed back through the same resolver.
						String url = dnsResolver.buildQueryUrl(localDomain);
						commonInstance.get(url, null, new AsyncHttpResponseHandler() {

							@TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override
							public void onSuccess(int arg0, Header[] header, byte[] data) {

								String ipStr = new String(data);
								String ip = dnsResolver.parseIp(ipStr);
								// An empty parse result means there is no usable address, and no
								// ping is started.
								if(!ip.isEmpty()) {
									// Before pinging, the resolved address is saved under dnspodIp
									// and selectIp is set to false.
									com.pelvano.libs.ucpaas.storage.PreferenceHelper.getInstance(AppContextHolder.context, null).putString("dnspodIp", ip);
									com.pelvano.libs.ucpaas.storage.PreferenceHelper.getInstance(AppContextHolder.context, null).putBoolean("selectIp", false);
									pingTester = PingManager.getInstance();
									pingTester.startPing(NetworkStateActivity.this, ip);
									pingTester.setPingListener(NetworkStateActivity.this);
								}


							}

							@Override
							public void onFailure(int arg0, Header[] header, byte[] data, Throwable error) {

							}
						});
					}
				}

				@Override
				public void onFailure(String str1, String str2) {

				}
			});
		}else {


			pingTester = PingManager.getInstance();
			pingTester.startPing(this, socketIp);
			pingTester.setPingListener(this);
		}

		setStatusBarTint(NetworkStateActivity.this, getResources().getColor(R.color.orange_ff6700));
	}


    /**
     * Turns the last four characters of contactUsText into a link that opens a tel: dial intent.
     * The span runs from length minus 4 to length, so a 20-character text links characters 16 to
     * 19. The text must hold at least four characters, or setSpan is given a negative start and
     * throws.
     */
    private void setContactLink() {

		SpannableString sp = new SpannableString(contactUsText.getText());

		sp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("tel:" + "4001234567"));
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Only the color is overridden after the default link styling, so the underline
				// that super applies stays.
				ds.setColor(Color.parseColor("#ff5000"));
			}

		}, contactUsText.getText().length()
				- 4, contactUsText.getText().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 配置给TextView
		contactUsText.setMovementMethod(LinkMovementMethod.getInstance());
		// The LinkMovementMethod set just above is what lets the ClickableSpan receive taps; the
		// text is reapplied as SPANNABLE so the span is kept.
		contactUsText.setText(sp, BufferType.SPANNABLE);

	}

	/**
	 * Restyles the card for one of the three level codes: background, title and content colors,
	 * content string, button image, and an end-side icon on the title. Any other value, such as
	 * the initial 0, leaves the views unchanged.
	 */
	private void showNetworkLevel(int level) {
		if (level == levelGood) {
			networkStateLayout.setBackgroundResource(R.drawable.network_good_bg);
			lineStateText.setTextColor(getResources().getColor(R.color.net_good_title));
			lineContentText.setText(R.string.net_excellent);
			lineContentText.setTextColor(getResources().getColor(R.color.net_good_content));
			changeNetworkImage.setImageResource(R.drawable.button_network);

			// 网络连接质量
			Drawable drawableStart = getResources().getDrawable(R.drawable.icon_good);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; with no bounds set the icon would have zero size.
			drawableStart.setBounds(0, 0, drawableStart.getMinimumWidth(), drawableStart.getMinimumHeight());
			lineStateText.setCompoundDrawables(null, null, drawableStart, null);
		} else if (level == levelFine) {
			networkStateLayout.setBackgroundResource(R.drawable.network_fine_bg);
			lineStateText.setTextColor(getResources().getColor(R.color.net_fine_title));
			lineContentText.setText(R.string.net_well);
			lineContentText.setTextColor(getResources().getColor(R.color.net_fine_content));
			changeNetworkImage.setImageResource(R.drawable.buttton_network_yellow);

			// 网络连接质量
			Drawable drawableStart = getResources().getDrawable(R.drawable.icon_fine);
			drawableStart.setBounds(0, 0, drawableStart.getMinimumWidth(), drawableStart.getMinimumHeight());
			lineStateText.setCompoundDrawables(null, null, drawableStart, null);
		} else if (level == levelBad) {
			networkStateLayout.setBackgroundResource(R.drawable.network_bad_bg);
			lineStateText.setTextColor(getResources().getColor(R.color.net_bad_title));
			lineContentText.setText(R.string.net_bad);
			lineContentText.setTextColor(getResources().getColor(R.color.net_bad_content));
			changeNetworkImage.setImageResource(R.drawable.buttton_network_red);

			// 网络连接质量
			Drawable drawableStart = getResources().getDrawable(R.drawable.icon_bad);
			drawableStart.setBounds(0, 0, drawableStart.getMinimumWidth(), drawableStart.getMinimumHeight());
			lineStateText.setCompoundDrawables(null, null, drawableStart, null);
		}
	}

	/**
	 * Routes taps by view id: the back area, the line-switch image and the change-line link.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_left_linear:
				finish();
				break;
			case R.id.change_network_image:
				// Fetches the server list and saves its data.serverList array as a JSON string
				// under pingUrl in the PingNetInfo preferences. It then opens NetworkLineDialog
				// with the current level. A JSON error is only printed and opens no dialog, and a
				// failed request does nothing.
				ApiClient client = new ApiClient(context);
				client.requestServerList(new ResponseCallback<String>() {

					@Override
					public void onSuccess(String str) {
						Logger.log("SSSS", "data=="+str);
						JSONObject obj;
						try {
							obj = new JSONObject(str);
							JSONObject obj1 =obj.getJSONObject("data");
							JSONArray array = obj1.getJSONArray("serverList");
							SharedPreferences sp = NetworkStateActivity.this.getSharedPreferences("PingNetInfo", 0);
							sp.edit().putString("pingUrl", array.toString()).apply();
							Logger.log("SSSS", "array=="+array.toString());
							NetworkLineDialog dialog = new NetworkLineDialog(NetworkStateActivity.this);
							dialog.setNetworkLevel(networkLevel);
							dialog.show();
							dialog.setCanceledOnTouchOutside(false);
							// Registering this activity as the confirm listener routes the
							// dialog's confirmation to onConfirm.
							dialog.setOnConfirmListener(NetworkStateActivity.this);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String str1, String str2) {

					}
				});

				break;
			case R.id.change_line:
				// Toggles the contact text and swaps the end arrow icon to match the new state,
				// with bounds set for the same reason as in showNetworkLevel.
				if (contactExpanded) {
					contactExpanded = false;
					contactUsText.setVisibility(View.GONE);
					Drawable drawableEnd = getResources().getDrawable(R.drawable.underline_unfold_no);
					drawableEnd.setBounds(0, 0, drawableEnd.getMinimumWidth(), drawableEnd.getMinimumHeight());
					changeLineText.setCompoundDrawables(null, null, drawableEnd, null);
				} else {
					contactExpanded = true;
					contactUsText.setVisibility(View.VISIBLE);
					Drawable drawableEnd = getResources().getDrawable(R.drawable.underline_unfold);
					drawableEnd.setBounds(0, 0, drawableEnd.getMinimumWidth(), drawableEnd.getMinimumHeight());
					changeLineText.setCompoundDrawables(null, null, drawableEnd, null);
				}
				break;



			default:
				break;
		}
	}

	/**
	 * Builds the change-line dialog with close, refresh (re-ping) and a support number link made
	 * the same way as in setContactLink.
	 */
	private void showChangeLineDialog() {
		View dialogView = NetworkStateActivity.this.getLayoutInflater().inflate(R.layout.change_line_dialog, null);
		ImageView dismissImage = (ImageView)dialogView.findViewById(R.id.image_dismiss);
		ImageView refreshImage = (ImageView)dialogView.findViewById(R.id.image_refresh);
		TextView contactUS = (TextView)dialogView.findViewById(R.id.text_contact_us);
		final Dialog dialog =new Dialog(NetworkStateActivity.this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.show();

		// 拨打电话
		SpannableString sp = new SpannableString(contactUS.getText());

		// Same last-four-characters dial link as setContactLink, applied to the dialog's own
		// contact text, so that text also needs at least four characters.
		sp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("tel:" + "4001234567"));
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.parseColor("#ff5000"));
			}

		}, contactUS.getText().length()
				- 4, contactUS.getText().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 配置给TextView
		contactUS.setMovementMethod(LinkMovementMethod.getInstance());
		contactUS.setText(sp, BufferType.SPANNABLE);
		
		dismissImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Refresh closes the dialog and starts a new ping of socketIp; the result comes back
		// through onPingResult and restyles the card.
		refreshImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				pingTester = PingManager.getInstance();
				pingTester.startPing(NetworkStateActivity.this, socketIp);
				pingTester.setPingListener(NetworkStateActivity.this);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}
	

	/**
	 * Good needs both loss at most 30 and time under 10, bad needs both loss over 40 and time over
	 * 21, and everything else is fine. For example, loss 35 with time 5 is fine, loss 50 with time
	 * 15 is fine, and loss 50 with time 25 is bad. Any loss above 30 and up to 40 always lands on
	 * fine.
	 */
	@Override
	public void onPingResult(float totalPackageLoss, float totalTime) {
		// 按丢包率和耗时划分网络等级
		if (totalPackageLoss <= 30 && totalTime < 10) {
			networkLevel = levelGood;
			showNetworkLevel(networkLevel);
		} else if (totalPackageLoss > 40 && totalTime > 21) {
			networkLevel = levelBad;
			showNetworkLevel(networkLevel);
		} else {
			networkLevel = levelFine;
			showNetworkLevel(networkLevel);
		}
	}

	/**
	 * Called by NetworkLineDialog on confirm. It opens MainFragmentActivity with selectItem 1 and
	 * sub_selectItem 1, and CLEAR_TOP drops any activities above an existing instance in the task.
	 */
	@Override
	public void onConfirm() {
		Intent gotoUserdetail = new Intent(BaseActivity.appContext, MainFragmentActivity.class);
	  gotoUserdetail.putExtra("selectItem", 1);
		gotoUserdetail.putExtra("sub_selectItem", 1);
		gotoUserdetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(gotoUserdetail);
	}

	/**
	 * List callback from PingManager; this screen uses only the totals delivered to onPingResult.
	 */
	@Override
	public void onPingResults(List<PingResult> list) {

	}
}
