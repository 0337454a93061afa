/*
 * Describes a lesson invitation from another user: who sent it, its InviteState, and the tokenId
 * and lessonId for the lesson. Either constructor copies the other side's profile fields from a
 * FriendModel or a NewModel, and the no-argument constructor leaves everything null for the
 * setters to fill. The keynote getter returns the enum, but its setter takes a string and converts
 * it through InviteState.
 */
package com.norlebex.userdata;

import com.pelvano.libs.business.models.BaseModel;

import com.norlebex.myenum.InviteState;

public class InviteModel extends BaseModel{

	private static final long serialVersionUID = 1L;
	/**
	 * Both constructors fill this with the other user's nickname, while the similarly named
	 * otherUserAccouts further down gets the real account.
	 */
	public String otherUserAccount; //  发出邀请的用户昵称
    public String otherUserHeaderIcon; // 发起邀请用户头像地址
    public InviteState keynote; // 该邀请的状态
    public String otherUCSClientNumber; // 发出邀请方UCS账号
    public String tokenId;  // 上课的密钥
    public String lessonId; // 上课的课程ID
    public String otherUserAccouts;// 对方账号

    public InviteModel (){

    }

    /**
     * This overload and the NewModel one copy the same four source fields (userNickname,
     * userAccount, userIcon, ucClientNumber). A null model throws NullPointerException on the
     * first read.
     */
    public InviteModel(FriendModel model,InviteState keynote,String tokenId,String lessonId){
    	otherUserAccount = model.userNickname;
    	otherUserAccouts = model.userAccount;
        this.otherUserHeaderIcon = model.userIcon;
        this.otherUCSClientNumber = model.ucClientNumber;
        this.keynote = keynote;
        this.tokenId = tokenId;
        this.lessonId = lessonId;
    }

    public InviteModel(NewModel model,InviteState keynote,String tokenId,String lessonId){
    	this.otherUserAccouts = model.userAccount;
        this.otherUserAccount = model.userNickname;
        this.otherUserHeaderIcon = model.userIcon;
        this.otherUCSClientNumber = model.ucClientNumber;
        this.keynote = keynote;
        this.tokenId = tokenId;
        this.lessonId = lessonId;
    }

    public String getOtherUserAccount() {
        return otherUserAccount;
    }

    public void setOtherUserAccount(String otherUserAccount) {
        this.otherUserAccount = otherUserAccount;
    }

    public String getOtherUserHeaderIcon() {
        return otherUserHeaderIcon;
    }

    public void setOtherUserHeaderIcon(String otherUserHeaderIcon) {
        this.otherUserHeaderIcon = otherUserHeaderIcon;
    }

    public InviteState getKeynote() {
        return keynote;
    }

    /**
     * Takes a string rather than the enum and maps it through InviteState.getInviteState, so the
     * stored state is whatever that lookup returns for the given text.
     */
    public void setKeynote(String keynote) {
        this.keynote = InviteState.getInviteState(keynote);
    }

    public String getOtherUCSClientNumber() {
        return otherUCSClientNumber;
    }

    public void setOtherUCSClientNumber(String otherUCSClientNumber) {
        this.otherUCSClientNumber = otherUCSClientNumber;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public String toString() {
        // Lists six fields; otherUserAccouts is not included.
        return "InviteModel [otherUserAccount=" + otherUserAccount + ", otherUserHeaderIcon=" + otherUserHeaderIcon + ", keynote=" + keynote + ", otherUCSClientNumber=" + otherUCSClientNumber + ", tokenId="
                + tokenId + ", lessonId=" + lessonId + "]";
    }
}
