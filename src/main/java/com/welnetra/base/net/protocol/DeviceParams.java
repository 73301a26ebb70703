package com.welnetra.base.net.protocol;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.welnetra.base.util.AppUtils;
import com.welnetra.base.util.DeviceUtils;
import com.welnetra.base.util.TelephonyUtils;

/**
 * Gson-serialised snapshot of the device, app and SIM. The SerializedName keys are the wire field
 * names.
 */
public final class DeviceParams {

    @SerializedName("os")
    private String mPlatform = "android";

    @SerializedName("appPkg")
    private String mPkg;

    @SerializedName("pkgVer")
    private String mPkgVersion;

    @SerializedName("sdkVN")
    private String mSdkVersion;

    @SerializedName("sdkVC")
    private String mSdkVersionCode;

    @SerializedName("deviceId")
    private String mDeviceHash;

    @SerializedName("channel")
    private String mChannel;

    @SerializedName("osVer")
    private String mOsVer;

    @SerializedName("timeZone")
    private String mTimeZone;


    @SerializedName("appVN")
    private String mAppVersionName;

    @SerializedName("appVC")
    private String mAppVersionCode;

    @SerializedName("dn")
    private String mDeviceNum;

    @SerializedName("sn")
    private String mSerialNum;

    @SerializedName("lang")
    private String mLanguage;

    @SerializedName("browserKernel")
    private String mBrowserKernel;

    @SerializedName("browserKernelVer")
    private String mBrowserKernelVer;


    @SerializedName("brand")
    private String mBrand;


    @SerializedName("model")
    private String mModel;

    @SerializedName("resolution")
    private String mResolution;

    @SerializedName("net")
    private String mNet;

    @SerializedName("appStage")
    private String mAppStage;

    @SerializedName("fingerprint")
    private String mFingerprint;

    @SerializedName("board")
    private String mBoard;

    @SerializedName("device")
    private String mDevice;


    @SerializedName("manufacturer")
    private String mManufacturer;

    @SerializedName("product")
    private String mProduct;

    @SerializedName("radio")
    private String mRadio;

    @SerializedName("mac")
    private String mMac;

    @SerializedName("isRooted")
    private boolean isRooted;

    @SerializedName("serial")
    private String mSerial;

    @SerializedName("androidId")
    private String mAndroidId;



    @SerializedName("imei")
    private String mIMEI;

    @SerializedName("imsi")
    private String mIMSI;

    @SerializedName("meid")
    private String mMEID;

    @SerializedName("isSimCardReady")
    private boolean isSimCardReady;

    @SerializedName("simOperator")
    private String mSimOperator;

    @SerializedName("simOperatorName")
    private String mSimOperatorName;

    @SerializedName("simSerialNumber")
    private String mSimSerialNumber;

    @SerializedName("simCountryIso")
    private String mSimCountryIso;

    @SerializedName("networkOperator")
    private String mNetworkOperator;

    @SerializedName("networkOperatorName")
    private String mNetworkOperatorName;

    @SerializedName("networkCountryIso")
    private String mNetworkCountryIso;

    @SerializedName("gaid")
    private String mGaid;

    @SerializedName("isVPNEnable")
    private boolean mIsVPNEnable;

    @SerializedName("utdid")
    private String mUtdid;

    /**
     * Build-derived fields are read once at construction. The SIM and network fields are loaded
     * through refreshSimInfo at the end and can be reloaded later.
     */
    public DeviceParams(String pkg, String pkgVersion, String sdkVersionName, String sdkVersionCode,
                        String deviceHash, String channel, String osVer, String timeZone,
                        String appVersionName, String appVersionCode, String language) {
        // Releases newer than KitKat report "chromium" as the browser kernel, and older ones
        // report "webkit". The version field holds the OS release string, not a browser version.
        mBrowserKernel = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? "chromium" : "webkit";
        mBrowserKernelVer = Build.VERSION.RELEASE;
        mBrand = Build.BRAND;
        mModel = Build.MODEL;
        mAppStage = AppUtils.getAppStage();

        mFingerprint = Build.FINGERPRINT;
        mBoard = Build.BOARD;
        mDevice = Build.DEVICE;
        mManufacturer = Build.MANUFACTURER;
        mProduct = Build.PRODUCT;

        mRadio = Build.getRadioVersion();

        mMac = DeviceUtils.getMacAddress();

        isRooted = DeviceUtils.isRooted();

        mSerial = DeviceUtils.getSerialNumber();

        mAndroidId = DeviceUtils.getAndroidId();

        mPkg = pkg;
        mPkgVersion = pkgVersion;
        mSdkVersion = sdkVersionName;
        mSdkVersionCode = sdkVersionCode;
        mDeviceHash = deviceHash;
        mChannel = channel;
        mOsVer = osVer;
        mTimeZone = timeZone;
        mAppVersionName = appVersionName;
        mAppVersionCode = appVersionCode;
        mLanguage = language;
        refreshSimInfo();

    }

    public void setResolution(String resolution) {
        mResolution = resolution;
    }

    /**
     * Setters return this so that calls can be chained.
     */
    public DeviceParams setDeviceNum(String deviceNum) {
        this.mDeviceNum = deviceNum;
        return this;
    }

    public DeviceParams setSerialNum(String serialNum) {
        this.mSerialNum = serialNum;
        return this;
    }

    public DeviceParams setGaid(String gaid) {
        this.mGaid = gaid;
        return this;
    }

    public DeviceParams setUtdid(String utdid) {
        this.mUtdid = utdid;
        return this;
    }

    /**
     * Re-reads telephony, VPN and network-type state into this same instance. The owner calls it
     * when connectivity changes, so these fields may differ from the ones read at construction.
     */
    public void refreshSimInfo() {
        mIMEI = TelephonyUtils.getImei();
        mIMSI = TelephonyUtils.getSubscriberId();
        mMEID = TelephonyUtils.getMeid();

        isSimCardReady = TelephonyUtils.isSimReady();

        mSimOperator = TelephonyUtils.getSimOperator();
        mSimOperatorName = TelephonyUtils.getSimOperatorName();
        mSimSerialNumber = TelephonyUtils.getSimSerialNumber();
        mSimCountryIso = TelephonyUtils.getSimCountryIso();
        mNetworkOperator = TelephonyUtils.getNetworkOperator();
        mNetworkOperatorName = TelephonyUtils.getNetworkOperatorName();
        mNetworkCountryIso = TelephonyUtils.getNetworkCountryIso();
        mNetworkCountryIso = TelephonyUtils.getNetworkCountryIso();
        mIsVPNEnable = AppUtils.isVpnEnabled();
        mNet = AppUtils.getNetType();
    }

}
