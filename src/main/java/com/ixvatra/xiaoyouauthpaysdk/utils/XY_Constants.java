package com.ixvatra.xiaoyouauthpaysdk.utils;

/**
 * Names and values shared by the SDK: SdkActivity's intent keys and functions, the SDK server
 * and its API paths, local file names, the encryption key, resource names (looked up with
 * getIdentifier) and the Alipay order values.
 */
public class XY_Constants {

	/** SdkActivity's intent extras and the two functions it runs */
	public static final String IXVATRA_ACTIVITY_FUNCTION = "ixvatra_activity_function";
	public static final String IXVATRA_ACTIVITY_LOGIN = "ixvatra_activity_login";
	public static final String IXVATRA_ACTIVITY_PAY = "ixvatra_activity_pay";
	public static final String IXVATRA_ACTIVITY_ORDER_ID = "ixvatra_activity_order_id";
	public static final String IXVATRA_ACTIVITY_PRODUCT_NAME = "ixvatra_activity_product_name";
	public static final String IXVATRA_ACTIVITY_PRODUCTDESCRIBTION = "ixvatra_activity_product_description";
	public static final String IXVATRA_ACTIVITY_PRICE = "ixvatra_activity_price";

	/** the SDK server and its API paths */
	public static final String IXVATRA_SERVER_HOST = "sdk.authpay.example";
	public static final String IXVATRA_SERVER_URL = "https://" + IXVATRA_SERVER_HOST + "/api/";
	public static final String IXVATRA_SERVER_API_LOGIN = "login";
	public static final String IXVATRA_SERVER_API_GET_VERIFICATION = "getVerifyCode";
	public static final String IXVATRA_SERVER_API_REGISTER = "register";
	public static final String IXVATRA_SERVER_API_CHANGE_PASSWORD = "changePassword";
	public static final String IXVATRA_SERVER_API_VALIDATE = "validate";
	public static final String IXVATRA_SERVER_API_ALI_SIGN = "aliSign";
	public static final String IXVATRA_SERVER_API_WX_ORDER = "wxOrder";

	/** key of the "data" field's AES (16 bytes) */
	public static final String IXVATRA_ENCRYPTION_KEY = "XyAuthPaySdkKey1";

	/** local files: token and accounts under external storage, the config in the app's files */
	public static final String IXVATRA_PATH = "/ixvatra";
	public static final String IXVATRA_TOKEN_FILE = "token.dat";
	public static final String IXVATRA_ACCOUNT_FILE = "account.dat";
	public static final String IXVATRA_GAME_CONFIG_FILE = "ixvatra_config.json";
	public static final String IXVATRA_GAME_CONFIG_AUTOLOGIN = "autologin";

	/** resource def types */
	public static final String IXVATRA_LAYOUT_DEF_TYPE = "layout";
	public static final String IXVATRA_ID_DEF_TYPE = "id";
	public static final String IXVATRA_STRING_DEF_TYPE = "string";

	/** layouts */
	public static final String IXVATRA_LAYOUT_NAME_AUTOLOGIN = "xy_layout_autologin";
	public static final String IXVATRA_LAYOUT_NAME_LOGIN_MAIN = "xy_layout_login";
	public static final String IXVATRA_LAYOUT_NAME_CODELOGIN = "xy_layout_codelogin";
	public static final String IXVATRA_LAYOUT_NAME_LOGIN_REGISTER = "xy_layout_register";
	public static final String IXVATRA_LAYOUT_NAME_LOGIN_FORGOTPASSWORD = "xy_layout_forgotpassword";
	public static final String IXVATRA_LAYOUT_NAME_PAY_MAIN = "xy_layout_pay";
	public static final String IXVATRA_LAYOUT_NAME_ACCOUNT_LIST = "xy_layout_account_item";

	/** view ids */
	public static final String IXVATRA_ID_CHANGE_ACCOUNT_BTN = "xy_change_account_btn";
	public static final String IXVATRA_ID_NEW_REGISTER_BTN = "xy_register_btn";
	public static final String IXVATRA_ID_CHANGE_PASSWORD_BTN = "xy_change_password_btn";
	public static final String IXVATRA_ID_LOGIN_BTN = "xy_login_btn";
	public static final String IXVATRA_ID_NEW_REGISTER_PAGE = "xy_register_page_btn";
	public static final String IXVATRA_ID_FORGOTPASSWORD_PAGE = "xy_forgotpassword_page_btn";
	public static final String IXVATRA_ID_GET_VERIFICATION_BTN = "xy_get_verification_btn";
	public static final String IXVATRA_ID_ALI_PAY_BTN = "xy_ali_pay_btn";
	public static final String IXVATRA_ID_WX_PAY_BTN = "xy_wx_pay_btn";
	public static final String IXVATRA_ID_CLOSE_BTN = "xy_close_btn";
	public static final String IXVATRA_ID_BACK_BTN = "xy_back_btn";
	public static final String IXVATRA_ID_PRODUCTNAME = "xy_product_name";
	public static final String IXVATRA_ID_PRODUCT_PRICE = "xy_product_price";
	public static final String IXVATRA_ID_AUTO_LOGIN_ACCOUNT = "xy_autologin_account";
	public static final String IXVATRA_ID_ACCOUNT_INPUT = "xy_account_input";
	public static final String IXVATRA_ID_PASSWORD_INPUT = "xy_password_input";
	public static final String IXVATRA_ID_NEW_ACCOUNT_INPUT = "xy_new_account_input";
	public static final String IXVATRA_ID_NEW_PASSWORD_INPUT = "xy_new_password_input";
	public static final String IXVATRA_ID_VERICATION_INPUT = "xy_verification_input";
	public static final String IXVATRA_ID_CODELOGIN_BACK_BTN = "xy_codelogin_back_btn";
	public static final String IXVATRA_ID_CODELOGIN_VERIFY_BTN = "xy_codelogin_verify_btn";
	public static final String IXVATRA_ID_CODELOGIN_BTN = "xy_codelogin_btn";
	public static final String IXVATRA_ID_CODELOGIN_ACCOUNT_INPUT_ = "xy_codelogin_account_input";
	public static final String IXVATRA_ID_CODELOGIN_VERIFY_INPUT = "xy_codelogin_verify_input";
	public static final String IXVATRA_ID_CODELOGIN_PASSWORD_INPUT = "xy_codelogin_password_input";
	public static final String IXVATRA_ID_AUTO_LOGIN_CHECK = "xy_autologin_check";
	public static final String IXVATRA_ID_USER_AGREEMENT_CHECK = "xy_user_agreement_check";

	/** strings */
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD_LENGTH = "xy_error_account_password_length";
	public static final String IXVATRA_STRING_ERROR_VERIFICATION_FORMAT = "xy_error_verification_format";
	public static final String IXVATRA_STRING_ERROR_USERAGREEMENT = "xy_error_useragreement";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_EXIST = "xy_error_account_exist";
	public static final String IXVATRA_STRING_ERROR_MOBLIE_EXIST = "xy_error_mobile_exist";
	public static final String IXVATRA_STRING_ERROR_MAIL_EXIST = "xy_error_mail_exist";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_AUTH = "xy_error_account_auth";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD = "xy_error_account_password";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_ERROR = "xy_error_account_error";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_SERVER = "xy_error_account_server";
	public static final String IXVATRA_STRING_ERROR_ACCOUNT_DEVICE = "xy_error_account_device";
	public static final String IXVATRA_STRING_ERROR_ERROR = "xy_error_error";
	public static final String IXVATRA_STRING_GET_VERIFICATION_RESULT_SUCCESS = "xy_get_verification_result_success";
	public static final String IXVATRA_STRING_GET_VERIFICATION_RESULT_FAIL = "xy_get_verification_result_fail";
	public static final String IXVATRA_STRING_PAY_ORDER_GENERATING = "xy_pay_order_generating";
	public static final String IXVATRA_STRING_PAY_RESULT_SUCCESS = "xy_pay_result_success";
	public static final String IXVATRA_STRING_PAY_RESULT_FAIL = "xy_pay_result_fail";

	/** Alipay order values and the message flag of a PayTask result */
	public static final String IXVATRA_ALI_PARTNER = "2088000000000000";
	public static final String IXVATRA_ALI_SELLER = "pay@" + IXVATRA_SERVER_HOST;
	public static final String IXVATRA_ALI_NOTIFY_URL = IXVATRA_SERVER_URL + "aliNotify";
	public static final int IXVATRA_ALI_SDK_PAY_FLAG = 1;
}
