/*
 * Holds process-wide app state as an Android Application subclass. In onCreate it registers a
 * crash handler, creates a WeChat API object, registers it in the static wxAPI field, and turns on
 * JPush debug mode. Everything else is getter and setter pairs for values that screens pass
 * between each other: the logged-in user, third-party login data, address-edit values, recharge
 * and welcome flags, city location and a version string. Only wxAPI, instance and the three size
 * counts are static. The other fields belong to one object, so a value set through one instance is
 * not seen through another.
 */
package com.ixbero.xiuyixiu;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class BaseAplication extends Application {
	// 微信分享
	public static IWXAPI wxAPI;

	/**
	 * Filled only by getInstance, on its first call.
	 */
	private static BaseAplication instance;
	/**
	 * These counts are static and shared by every instance, even though the instance setters write
	 * them through this.
	 */
	private static int sizeall, sizegoing, sizerunning;

	public int getSizeall() {
		return sizeall;
	}

	public void setSizeall(int sizeall) {
		this.sizeall = sizeall;
	}

	public int getSizegoing() {
		return sizegoing;
	}

	public void setSizegoing(int sizegoing) {
		this.sizegoing = sizegoing;
	}

	public int getSizerunning() {
		return sizerunning;
	}

	public void setSizerunning(int sizerunning) {
		this.sizerunning = sizerunning;
	}

	/**
	 * 微信个人登陆
	 */
	private boolean isWxLogin = false;

	public boolean isWxLogin() {
		return isWxLogin;
	}

	public void setWxLogin(boolean isWxLogin) {
		this.isWxLogin = isWxLogin;
	}

	/**
	 * Runs once when the process starts, before any other component is created.
	 */
	@Override
	public void onCreate() {
		// The framework's own Application setup must run before the SDK calls below.
		super.onCreate();
		// The crash handler is set up with the application context rather than this object.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// The third argument asks the WeChat SDK to check the app signature. registerApp must use
		// the same app id as createWXAPI before wxAPI is used to share.
		wxAPI = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
		wxAPI.registerApp("WECHAT_APP_ID");
		// Turns on verbose JPush logging for this process.
		JPushInterface.setDebugMode(true);
	}

	/**
	 * These start as empty strings, so their getters return "" and not null until they are set.
	 */
	private String tel = "";
	private String aid = "";
	private String qs = "";
	private String id = "";

	public boolean isIsloginFirst() {
		return isloginFirst;
	}

	public void setIsloginFirst(boolean isloginFirst) {
		this.isloginFirst = isloginFirst;
	}

	/**
	 * Package-private and false by default. Other classes in this package can read it without the
	 * accessor.
	 */
	boolean isloginFirst = false;

	/**
	 * Builds an object with the plain constructor on the first call and returns that same object
	 * afterwards. That object is not the one the framework passes to onCreate.
	 */
	public static BaseAplication getInstance() {
		if (instance == null) {
			instance = new BaseAplication();
		}
		return instance;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getQs() {
		return qs;
	}

	public void setQs(String qs) {
		this.qs = qs;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * False until setLogin is called. It is kept apart from isWxLogin and thirdLogin.
	 */
	private boolean isLogin;

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * These start as empty strings, except NikeString, which stays null until set.
	 */
	private String Uid = "";
	private String User_name = "";
	private String User_image = "";
	private String NikeString;

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getUser_name() {
		return User_name;
	}

	public void setUser_name(String user_name) {
		User_name = user_name;
	}

	public String getUser_image() {
		return User_image;
	}

	public void setUser_image(String user_image) {
		User_image = user_image;
	}

	public String getNikeString() {
		return NikeString;
	}

	public void setNikeString(String nikeString) {
		NikeString = nikeString;
	}

	private boolean IsupdateNike;

	public boolean isIsupdateNike() {
		return IsupdateNike;
	}

	public void setIsupdateNike(boolean isupdateNike) {
		IsupdateNike = isupdateNike;
	}

	/**
	 * Works as a flag with a value: the flag marks a pending phone change, and uptelString holds
	 * the new number.
	 */
	private boolean isuodateTel = false;
	private String uptelString = "";

	public boolean isIsuodateTel() {
		return isuodateTel;
	}

	public void setIsuodateTel(boolean isuodateTel) {
		this.isuodateTel = isuodateTel;
	}

	public String getUptelString() {
		return uptelString;
	}

	public void setUptelString(String uptelString) {
		this.uptelString = uptelString;
	}

	/**
	 * Madress, Maddid, mName and mTelPhone have no initial value, so their getters return null
	 * until they are set.
	 */
	private String Madress;

	public String getMadress() {
		return Madress;
	}

	public void setMadress(String madress) {
		Madress = madress;
	}

	private String Maddid;

	public String getMaddid() {
		return Maddid;
	}

	public void setMaddid(String maddid) {
		Maddid = maddid;
	}

	private String mName;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	private String mTelPhone;

	public String getmTelPhone() {
		return mTelPhone;
	}

	public void setmTelPhone(String mTelPhone) {
		this.mTelPhone = mTelPhone;
	}

	/**
	 * 个人 地址change页面传过来的参数
	 * 
	 */
	private String AdressString;
	/**
	 * Like AdressString, these start as null and hold whatever the address-change screen last set.
	 */
	private String TelString;
	private String UsernameString;
	private String IdString;

	public String getAdressString() {
		return AdressString;
	}

	public void setAdressString(String adressString) {
		AdressString = adressString;
	}

	public String getTelString() {
		return TelString;
	}

	public void setTelString(String telString) {
		TelString = telString;
	}

	public String getUsernameString() {
		return UsernameString;
	}

	public void setUsernameString(String usernameString) {
		UsernameString = usernameString;
	}

	public String getIdString() {
		return IdString;
	}

	public void setIdString(String idString) {
		IdString = idString;
	}

	/**
	 * Both address flags default to false, and each setter changes only its own flag.
	 */
	private boolean isSetAdress;

	public boolean isSetAdress() {
		return isSetAdress;
	}

	public void setSetAdress(boolean isSetAdress) {
		this.isSetAdress = isSetAdress;
	}

	private boolean isAddAdress = false;

	public boolean isAddAdress() {
		return isAddAdress;
	}

	public void setAddAdress(boolean isAddAdress) {
		this.isAddAdress = isAddAdress;
	}

	/**
	 * 第三方登陆
	 */
	private String thirdUid = "";
	/**
	 * The third-party name and image start as empty strings, like thirdUid.
	 */
	private String third_User_name = "";
	private String third_User_image = "";

	public String getThirdUid() {
		return thirdUid;
	}

	public void setThirdUid(String thirdUid) {
		this.thirdUid = thirdUid;
	}

	public String getThird_User_name() {
		return third_User_name;
	}

	public void setThird_User_name(String third_User_name) {
		this.third_User_name = third_User_name;
	}

	public String getThird_User_image() {
		return third_User_image;
	}

	public void setThird_User_image(String third_User_image) {
		this.third_User_image = third_User_image;
	}

	/**
	 * 第三方按时的毁掉跳转
	 */
	private boolean TabFour;

	public boolean isTabFour() {
		return TabFour;
	}

	public void setTabFour(boolean tabFour) {
		TabFour = tabFour;
	}

	/**
	 * Set separately from isLogin and isWxLogin; none of these setters touches another flag.
	 */
	private boolean thirdLogin;

	public boolean isThirdLogin() {
		return thirdLogin;
	}

	public void setThirdLogin(boolean thirdLogin) {
		this.thirdLogin = thirdLogin;
	}

	/**
	 * 充值跳判断
	 */
	private boolean isChongZhi = false;

	public boolean isChongZhi() {
		return isChongZhi;
	}

	public void setChongZhi(boolean isChongZhi) {
		this.isChongZhi = isChongZhi;
	}

	/**
	 * The amount is kept as text, "" by default, and is not parsed here.
	 */
	private String money = "";

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	/**
	 * 判断executor线程池是否执行 是否第一次显示welcome，是否第一次显示第二个登陆界面
	 */
	private boolean welcome;
	/**
	 * All three flags default to false until a screen sets them.
	 */
	private boolean back;
	private boolean denglu2;

	public boolean isWelcome() {
		return welcome;
	}

	public void setWelcome(boolean welcome) {
		this.welcome = welcome;
	}

	public boolean isBack() {
		return back;
	}

	public void setBack(boolean back) {
		this.back = back;
	}

	public boolean isDenglu2() {
		return denglu2;
	}

	public void setDenglu2(boolean denglu2) {
		this.denglu2 = denglu2;
	}

	/**
	 * 根据城市定位
	 */
	private String cityString = "";
	/**
	 * The city name and city id start empty and are set separately, so one can change without the
	 * other.
	 */
	private String cityidString = "";

	public String getCityString() {
		return cityString;
	}

	public void setCityString(String cityString) {
		this.cityString = cityString;
	}

	public String getCityidString() {
		return cityidString;
	}

	public void setCityidString(String cityidString) {
		this.cityidString = cityidString;
	}

	/**
	 * The share-order and red-packet prompt flags both start false.
	 */
	private boolean isShaidan = false;

	public boolean isShaidan() {
		return isShaidan;
	}

	public void setShaidan(boolean isShaidan) {
		this.isShaidan = isShaidan;
	}

	private boolean hongbaoTost;

	public boolean isHongbaoTost() {
		return hongbaoTost;
	}

	public void setHongbaoTost(boolean hongbaoTost) {
		this.hongbaoTost = hongbaoTost;
	}

	/**
	 * 更新版本
	 */
	private String banben = "1.0";

	/**
	 * Returns "1.0" until setBanben replaces it with another string.
	 */
	public String getBanben() {
		return banben;
	}

	public void setBanben(String banben) {
		this.banben = banben;
	}

}
