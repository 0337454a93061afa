package com.norlebex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norlebex.dialog.MyLoadingDialog;
import com.norlebex.myenum.InviteState;
import com.norlebex.userdata.FriendModel;
import com.norlebex.userdata.LoginData;
import com.norlebex.userdata.NewModel;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.common.JsonMapOrListJsonMap2JsonUtil;

import org.xutils.x;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Base of the home tabs: the layout comes from the subclass's @ContentView (xUtils), plus the web
 * client, the stored login, a loading dialog and the helpers that build a class invite.
 */
public class BaseFragment extends Fragment {

	protected final String TAG = this.getClass().getSimpleName();
	protected MyWebClient myWebClient;
	protected LoginData loginData;
	protected MyLoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myWebClient = MyWebClient.getInstance(getActivity());
		loginData = LoginData.getInstance(getActivity());
		loadingDialog = new MyLoadingDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return x.view().inject(this, inflater, container);
	}

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void loadingDialogDismiss() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void HideSoftKeyboard() {
		View focus = getActivity().getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** a new random token of a class (32 hex digits) */
	public String getRandomTokenId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** lesson id of a class with this friend: the time to the second, my account, the friend's */
	public String getDataDay(FriendModel model) {
		return lessonId(model.userAccount);
	}

	public String getDataDay(NewModel model) {
		return lessonId(model.userAccount);
	}

	private String lessonId(String otherAccount) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
				+ loginData.get_user_account() + otherAccount;
	}

	/**
	 * The IM text of a class invite: module "inviteModule", keynote "invite", the token and lesson,
	 * and who invites (account, avatar, UCS number) so the receiver can fill its InviteModel.
	 */
	public String getInviteMsg(String tokenId, String lessonId) {
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		map.put("module", "inviteModule");
		map.put("keynote", InviteState.Invite_invite.toString());
		map.put("tokenId", tokenId);
		map.put("lessonId", lessonId);
		map.put("otherUserAccount", loginData.get_user_account());
		map.put("otherUserHeaderIcon", loginData.get_icon());
		map.put("otherUCSClientNumber", loginData.get_set_yzx_ucClientNumber());
		return new JsonMapOrListJsonMap2JsonUtil<String, Object>().map2Json(map);
	}
}
