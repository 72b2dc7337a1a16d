/*
 * Holds the app's shared configuration: server addresses, the SOAP endpoint and namespace, SOAP
 * method names, request codes, storage paths and database settings. Addresses built from SERVER
 * follow the hbyt.server system property when it is set, and they are fixed once the class loads.
 * The few non-final fields are mutable globals that any code can change at run time.
 */
package com.pelletia.hbyt.util;

import android.os.Environment;

import java.io.File;

/**
 * 常量池
 *
 */
public class ConstantUtils {

    /*********************************************************************************/
    /**
     * Config配置区 更新版本号时需要修改此配置*
     */
    /**
     * 在线服务升级URL
     */
    /** 服务器地址设置（系统属性 hbyt.server），未设置时使用默认地址 */
    public static final String SERVER = System.getProperty("hbyt.server");
    /**
     * SERVER is read once when the class loads. If the property is S, this becomes S + "/cms";
     * otherwise it is the built-in portal address plus /cms.
     */
    public static final String UPDATESOFT_URL = SERVER == null ? "http://www.portal.example/cms" : SERVER + "/cms";
    /**
     * The parentheses pick the host first, and "/WeatherApi?" is added in either case. The
     * trailing "?" lets callers append query parameters directly.
     */
    public static final String WEATHER_URL = (SERVER == null ? "http://wthrcdn.etouch.cn" : SERVER) + "/WeatherApi?";
    /**
     * This field is not final, so it and the next four fields are shared mutable state rather than
     * constants.
     */
    public static boolean ISUPDATETIP = true;// 版本更新时

    public static String SOFTVERSIONNAME = "1.0"; // 软件版本
    /**
     * This is a fixed address that, unlike the SERVER-based fields, ignores the hbyt.server
     * property.
     */
    public static String HOST_URL = "http://203.0.113.12/lms";
    public static String UID = "";
    public static String DID = "";


	/*********************************************************************************/
	/** app在sd卡中的路径 **/
    public static final String SD_PATH = Environment.getExternalStorageDirectory() + File.separator;
    /**
     * This is only a relative folder name; it is not joined with SD_PATH like the paths below.
     */
    public static final String APP_PATH = "/wisdom.huabeiyt/";
    /**
     * SD_PATH already ends with File.separator. For a storage root R, this yields R, a separator,
     * then "/wisdom.huabeiyt". The db, download, headphoto and weibotmpimg paths share the same
     * prefix.
     */
    public static final String APP_SD_PATH = SD_PATH + "/wisdom.huabeiyt";
    public static final String APP_DBPATH = SD_PATH + "/wisdom.huabeiyt/db/"; // db文件路径
    public static final String APP_DOWNLOAD = SD_PATH + "/wisdom.huabeiyt/download/"; // 文件路径
    /**
     * Unlike the db and download paths, this and WEIBO_TEMPPHOTO have no trailing separator, so
     * callers must add one before a file name.
     */
    public static final String USER_HEADPHOTO = SD_PATH + "/wisdom.huabeiyt/headphoto"; // 个人头像
    public static final String WEIBO_TEMPPHOTO = SD_PATH + "/wisdom.huabeiyt/weibotmpimg"; // 发布微博时的图片暂存地址

    /**
     * This is the SOAP namespace for every request CallService builds, and the prefix of each SOAP
     * action.
     */
    public static final String NAME_SPACE = "http://webservice.service.example/";
    /**
     * This base address is shared by ENDPOINT and KSCCS_ENDPOINT. It is SERVER itself when
     * hbyt.server is set, and otherwise a fixed host on port 80.
     */
    public static final String IMGEBASEPATH = SERVER == null ? "http://203.0.113.10:80" : SERVER;
    /**
     * CallService posts every SOAP request here. With SERVER set to S, the address is S +
     * "/cms/WebService/WebServiceHandlerItf?wsdl".
     */
    public static final String ENDPOINT = IMGEBASEPATH + "/cms/WebService/WebServiceHandlerItf?wsdl";
    /**
     * This uses the same base as ENDPOINT but a separate web-service path.
     */
    public static final String KSCCS_ENDPOINT = IMGEBASEPATH + "/ksccs-webService/HbytWebserviceItf?wsdl";
    /**
     * This is a fixed host that does not follow the hbyt.server property.
     */
    public static final String ENDPOINT1 = "http://203.0.113.11:80/app-webService/WebserviceItf?wsdl";
    public static final String CHANNEL = "02";//第三方渠道
    /**
     * Three-digit codes are held as strings, so leading zeros such as the 0 in "032" are kept as
     * text.
     */
    public static final String DELETEMSGREMINDER = "032";//删除消息
    public static final String QUERYMSGREMINDER = "029";//消息提醒
    public static final String QUERYMSGCONTENT = "033";//消息提醒详情
    public static final String QUERYMSGREMINDERCOUNT = "030";//消息提醒条数

    /**
     * Values from here on are SOAP method names. When one is passed to
     * CallService.queryRemoteInfor, it becomes both the request element name and, after
     * NAME_SPACE, the SOAP action.
     */
    public static final String MOBILEDELONEPERSON = "mobileDelOnePerson";//删除联系人
    public static final String MOBILEPERSONDETAILINFO = "mobilePersonDetailInfo";//个人信息查询

    public static final String HBYTMOBILEBANKPAY = "hbytMobileBankPay";
    public static final String HBYTMOBILEPAYINFO = "hbytMobilePayInfo";
    public static final String QUERYADDRESSCODE = "queryAddressCode";
    public static final String TELCODEHANDLERITF = "telCodeHandlerItf";//获取验证码
    public static final String MOBILEREGISTERINFOHANDLERITF = "mobileRegisterInfoHandlerItf";//注册
    public static final String SHOWPERSONCENTERHANDLERITF = "showPersonCenterHandlerItf";//个人信息显示
    public static final String SAVE = "save";//个人信息修改
    public static final String DELETE = "delete";//删除联系人
    public static final String DELETEBYID = "deleteById";
    public static final String SEARCH = "search";
    public static final String CHECKUP = "checkup";
    public static final String UPDATEPERSONCENTERHANDLERITF = "updatePersonCenterHandlerItf";//个人信息更新
    public static final String CONFIRMCARDNUMBER = "confirmCardnumber";//确认cardnumber是否重复  当他为老朋友的时候不唯一，当为新的人员的时候是唯一的
    public static final String CARDNUMBERUNIQUE = "cardnumberUnique";//确认新的cardnumber是否重复
    public static final String CONFIRMNUMVALIDATE = "confirmNumValidate";//确认验证码是否服务器生成的验证码
    public static final String SELECTMOBILECOUNT = "selectMobileCount";//批量查询手机号码
    public static final String TELUNIQUE = "telUnique";
    public static final String PERSONCONTACT = "personContact";//查询联系人
    /**
     * LOGINMETHOD and LOGINHANDLERITF hold the same method name, so either constant reaches the
     * same service call.
     */
    public static final String LOGINMETHOD = "loginHandlerItf"; //调用登陆接口
    public static final String LOGINHANDLERITF = "loginHandlerItf";//用户登录
    public static final String LOGOUTHANDLERITF = "logoutHandlerItf";//用户登出
    public static final String MODIFYMETHOD = "modifyPassWordHandlerItf";
    public static final String RESETPASSWORD = "resetPassword";//重置密码
    public static final String GETWEBRESOURCEIMG = "getMainPics";//请求广告数据
    public static final String PROBLEMTYPE = "problemType";//问题类别
    public static final String PROBLEMDEAL = "problemDeal";//问题处理
    public static final String GETNEWSLIST = "getNewsList";//获取新闻列表
    public static final String GETRECCOMMENTLIST = "getRecCommentList";//已接受的评论
    public static final String GETSENDCOMMENTLIST = "getSendCommentList";//已发送的评论
    public static final String GETNEWSCOMMENT = "getNewsComment";//新闻评论列表
    public static final String GETNEWSCONTENT = "getNewsContent";//获取新闻内容
    public static final String SAVENEWSCOMMENT = "saveNewsComment";//保存评论
    public static final String QUERYMOBILEMESSAGE = "queryMobileMessage";
    public static final String DELETEMOBILEMESSAGE = "deleteMobileMessage";
    public static final String SUGGESTIONMETHOD = "mobileSubmit";//意见建议
    public static final String REPAIRMETHOD = "getRepair";//报修
    public static final String TRACKMETHOD = "getRepairTrack";//跟踪
    public static final String PAYCENTERMETHOD = "mobileHbytJfzx";//缴费中心
    public static final String PAYJILUMETHOD = "queryHbytPayFeeMobile";
    public static final String PAYPREINFO = "tradeHandle";//获取流水号
    /**
     * The six codes in this group run from "001" to "006", with no value repeated.
     */
    public static final String QFXXCX = "002";//欠费信息查询
    public static final String JFJLCX = "006";//缴费记录
    public static final String XZZFBANK = "004";
    public static final String GRJTDZJFXXCX = "001";//获取缴费金额的json id
    public static final String JFJLSZ = "003";//缴费设置查询
    public static final String DXJFJTDZ = "005";
    public static final String DXJFMETHOD = "mobileHbytDxjf";//电信缴费

    public static final String ZFFS = "01";//缴费方式 手机交费中心
    public static final String BANK_ICBC = "12";
    public static final String BANK_CCB = "13";

    public static final String GETQUESTIONLIST = "getQuestionList";
    public static final String GETQUESTION = "getQuestion";
    public static final String SAVEQUESTION = "saveQuestion";
    public static final String GETCOMMENTLISTBYWBID = "getCommentListByWBId";//根据微博id
    public static final String GETPROTOCOL = "getProtocol";// 获取隐私条款或服务协议
    public static final String SAVEYJ = "saveYJ";
    public static final String PERSONALBLOG = "personalblog";
    public static final String MYHONEY = "myhoney";
    public static final String MYFRIEND = "myfriend";
    public static final String FRIENDCOUNT = "friendCount";
    public static final String WBLIST = "wbList";
    public static final String REFOXWB = "refoxWb";//转发微博
    public static final String REALEASEWB = "realeaseWb";//发布微博
    public static final String WBZAN = "zanWb";//微博赞
    public static final String FRIEND = "friend";//关注或者取消关注
    public static final String UPLOADIMAGE = "uploadImage";//上传图片 设置头像
    public static final String MOBILEADDONEPERSONCONTACT = "mobileAddOnePersonContact";//添加联系人
    public static final String MOBILEUPDATEONEPERSONCONTACT = "mobileUpdateOnePersonContact";
    public static final String COMMENTWB = "commentWb";//评论微博
    public static final String REPLYWB = "replyWb";//回复评论
    public static final String JUBAOWB = "jubaoWb";//举报微博
    public static final String MAPCOORDINATES = "mapCoordinates";//获取正常点

    /*********************************************************************************/
    // 对应 Preferences 用户存KEY
    public static final String USERID_DATA = "huabeiytdata_userid";//用来存储禁用密码输错次数存储的sp
	/*********************************************************************************/

    /**
     * 数据库
     **/
    public static final String NAME = "huabeiyt.db";
    /**
     * This is the version number paired with the database file name NAME.
     */
    public static final int VERSION = 1;

}
