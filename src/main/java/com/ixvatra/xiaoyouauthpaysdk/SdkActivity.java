/*
 * Runs the account and payment dialogs as one Activity driven by a single integer state. onCreate
 * reads the launching extras and enters either the login flow or the pay page. setState swaps the
 * layout, and setContentElement looks up every control by resource name, disables it and attaches
 * its listener; setState then enables only the controls the new page uses. Button handlers check
 * the input, start a request through IxvatraAuthPayUtils and move to a running state. The public
 * result methods then send the player back to a form or to STATE_OFFFOCUS, which closes the
 * Activity. m_sAccount carries the last typed account from form to form, and m_bAllowVerification
 * holds a 60 second lock on verification requests.
 */
package com.ixvatra.xiaoyouauthpaysdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvatra.xiaoyouauthpaysdk.utils.Debug;
import com.ixvatra.xiaoyouauthpaysdk.utils.IxvatraAuthPayUtils;

import java.util.ArrayList;

import static com.ixvatra.xiaoyouauthpaysdk.utils.XY_Constants.*;

public class SdkActivity extends Activity{

    /**
     * Page states are paired: each form state has a *_RUNNING partner that keeps the same layout
     * with every control disabled while a request is out. STATE_OFFFOCUS is both the starting
     * state and the closing one, and STATE_CANCEL is passed through at once on the way to it.
     */
    private static final int STATE_OFFFOCUS = 0;
    private static final int STATE_AUTOLOGIN_RUNNING = 1;
    private static final int STATE_LOGIN = 2;
    private static final int STATE_LOGIN_RUNNING = 3;
    private static final int STATE_REGISTER = 4;
    private static final int STATE_REGISTER_RUNNING = 5;
    private static final int STATE_FORGOTPASSWORD = 6;
    private static final int STATE_FORGOTPASSWORD_RUNNING = 7;
    private static final int STATE_PAY = 8;
    private static final int STATE_PAY_RUNNING = 9;
    private static final int STATE_CANCEL = 10;
    /**
     * Inclusive bounds shared by every account and password check in this class. For example, an
     * 11-digit account and a 6-character password both pass.
     */
    private static int ACCOUNT_MAX_LENGTH = 12;
    private static int ACCOUNT_MIN_LENGTH = 6;
    private static int PASSWORD_MAX_LENGTH = 20;
    private static int PASSWORD_MIN_LENGTH = 6;
    private ImageButton m_ChangeAccount_btn;
    private ImageButton m_Register_btn;
    private ImageButton m_ChangePassword_btn;
    private ImageButton m_Login_btn;
    private ImageButton m_NewRegisterPage_btn;
    private ImageButton m_ForgotPasswordPage_btn;
    private ImageButton m_GetVerification_btn;
    private ImageButton m_Ali_Pay_btn;
    private ImageButton m_Wx_Pay_btn;
    private ImageButton m_Close_btn;
    private ImageButton m_Back_btn;
    private TextView m_Pay_Product_Name_Text;
    private TextView m_Pay_Price_Text;
    private TextView m_AutoLogin_UserAccount_Text;
    private EditText m_AccountInput;
    private EditText m_PasswordInput;
    private EditText m_NewAccountInput;
    private EditText m_NewPasswordInput;
    private EditText m_VerificationInput;
    private ImageButton m_CodeLoginBack;
    private ImageButton m_CodeLoginGetVerificationBtn;
    private ImageButton m_CodeLoginBtn;
    private EditText m_CodeLoginAccountInput;
    private EditText m_CodeLoginVerifyInput;
    private EditText m_CodeLoginPasswordInput;
    /**
     * The last account read from any form. setState copies it into the account field of the next
     * login, register or forgot-password page, so the player does not retype it when switching
     * pages or after a failure.
     */
    private String m_sAccount;
    private Bundle m_bundle;
    /**
     * Login and pay return at once unless the state is still STATE_OFFFOCUS, so the entry flow can
     * only start once.
     */
    private int m_iCurrentState = STATE_OFFFOCUS;
    /**
     * One lock shared by both verification buttons. It is set to false when a code is requested
     * and back to true by a runnable posted 60000 ms later. A request from the register page
     * therefore also blocks the code-login page, and the reverse.
     */
    private Boolean m_bAllowVerification = true;
    /**
     * Set by onLoginSuccess while the auto-login page shows. The AutoLoginWait poll reads it.
     */
    private Boolean m_bAutoLoginResult = false;
    private Handler m_AllowVerificationHandler;
    private Handler m_AutoLoginWaitHandler;
    /**
     * Milliseconds counted by the auto-login poll, advanced 500 per tick.
     */
    private int m_AutoLoginWaitTimer = 0;
    /**
     * When true, STATE_LOGIN shows the code-login layout instead of the plain login layout. It
     * starts true and is overwritten by each InitNeeUpdateVerifyCodeListener answer.
     */
    private boolean needUpdateVerifyCode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_bundle = getIntent().getExtras();
        // Any function value other than login or pay leaves the Activity with no content view and
        // the state at STATE_OFFFOCUS.
        if (m_bundle.getString(IXVATRA_ACTIVITY_FUNCTION).equals(IXVATRA_ACTIVITY_LOGIN)) {
            Login();
        }else if (m_bundle.getString(IXVATRA_ACTIVITY_FUNCTION).equals(IXVATRA_ACTIVITY_PAY)) {
            pay();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the register and forgot-password pages for the login page. On the login page
        // and in every running state it is swallowed, so a request in flight cannot be abandoned
        // with the back key. On the pay page it cancels, as the close button does. Other states
        // use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (m_iCurrentState == STATE_REGISTER || m_iCurrentState == STATE_FORGOTPASSWORD) {
                setState(STATE_LOGIN);
                return false;
            }else if (m_iCurrentState == STATE_LOGIN) {
                return false;
            }else if (m_iCurrentState == STATE_AUTOLOGIN_RUNNING) {
                return false;
            }else if (m_iCurrentState == STATE_LOGIN_RUNNING) {
                return false;
            }else if (m_iCurrentState == STATE_REGISTER_RUNNING) {
                return false;
            }else if (m_iCurrentState == STATE_FORGOTPASSWORD_RUNNING) {
                return false;
            }else if (m_iCurrentState == STATE_PAY_RUNNING) {
                return false;
            }else if (m_iCurrentState == STATE_PAY) {
                setState(STATE_CANCEL);
                return false;
            }else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Called after every setContentView, and also from the running states and the closing path
     * without a new layout, so the fields always point at the views currently shown.
     */
    private void setContentElement() {
        // Each state change stops the auto-login poll. The queued verification re-enable is
        // dropped only when the screen closes, so the 60 s lock still ends on another page.
        if (m_AllowVerificationHandler != null && m_iCurrentState == STATE_OFFFOCUS) {
            // setState assigns the new state before calling here, so this test sees STATE_OFFFOCUS
            // only on the closing path.
            m_AllowVerificationHandler.removeCallbacksAndMessages(null);
        }
        if (m_AutoLoginWaitHandler != null) {
            m_AutoLoginWaitHandler.removeCallbacksAndMessages(null);
        }

        // Each id is resolved by name at run time. A view missing from the current layout comes
        // back null and its block is skipped, which lets one method serve every layout.
        m_ChangeAccount_btn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_CHANGE_ACCOUNT_BTN, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_ChangeAccount_btn != null) {
            m_ChangeAccount_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChangeAccountBtnClick();
                }
            });
            // Every control starts disabled here. setState enables the subset the new page needs,
            // and the running states leave them all disabled so a second tap during a request does
            // nothing.
            m_ChangeAccount_btn.setEnabled(false);
        }

        m_Register_btn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_NEW_REGISTER_BTN, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_Register_btn != null) {
            m_Register_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRegisterBtnClick();
                }
            });
            m_Register_btn.setEnabled(false);
        }

        m_ChangePassword_btn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_CHANGE_PASSWORD_BTN, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_ChangePassword_btn != null) {
            m_ChangePassword_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChangePasswordBtnClick();
                }
            });
            m_ChangePassword_btn.setEnabled(false);
        }

        m_Login_btn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_LOGIN_BTN, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_Login_btn != null) {
            m_Login_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoginBtnClick();
                }
            });
            m_Login_btn.setEnabled(false);
            // Only the plain login layout has this button, so only that page gets autocomplete.
            // The accounts found on the device feed the account field's drop-down, and threshold 1
            // shows suggestions after the first character.
            ArrayList<String> tsAccountList = IxvatraAuthPayUtils.CheckLocalAccount();
            if (!tsAccountList.isEmpty()) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, getResources().getIdentifier(IXVATRA_LAYOUT_NAME_ACCOUNT_LIST, IXVATRA_LAYOUT_DEF_TYPE, getPackageName()), tsAccountList);
                // The account input is looked up again here as an AutoCompleteTextView, because
                // the adapter needs that type and the field below is kept as a plain EditText.
                AutoCompleteTextView autoTextView = (AutoCompleteTextView) findViewById(getResources().getIdentifier(IXVATRA_ID_ACCOUNT_INPUT, IXVATRA_ID_DEF_TYPE, getPackageName()));
                autoTextView.setAdapter(adapter);
                autoTextView.setThreshold(1);
            }
        }

        m_NewRegisterPage_btn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_NEW_REGISTER_PAGE, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_NewRegisterPage_btn != null) {
            m_NewRegisterPage_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNewRegisterPageBtnClick();
                }
            });
            m_NewRegisterPage_btn.setEnabled(false);
        }

        m_ForgotPasswordPage_btn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_FORGOTPASSWORD_PAGE, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_ForgotPasswordPage_btn != null) {
            m_ForgotPasswordPage_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onForgotPasswordPageBtnClick();
                }
            });
            m_ForgotPasswordPage_btn.setEnabled(false);
        }

        m_GetVerification_btn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_GET_VERIFICATION_BTN, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_GetVerification_btn != null) {
            m_GetVerification_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGetVerificationBtnClick();
                }
            });
            m_GetVerification_btn.setEnabled(false);
        }

        m_Ali_Pay_btn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_ALI_PAY_BTN, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_Ali_Pay_btn != null) {
            m_Ali_Pay_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAliPayBtnClick();
                }
            });
            m_Ali_Pay_btn.setEnabled(false);
        }

        m_Wx_Pay_btn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_WX_PAY_BTN, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_Wx_Pay_btn != null) {
            m_Wx_Pay_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onWxPayBtnClick();
                }
            });
            m_Wx_Pay_btn.setEnabled(false);
        }

        m_Close_btn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_CLOSE_BTN, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_Close_btn != null) {
            m_Close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debug.Log("m_Close_btn.OnClick");
                    setState(STATE_CANCEL);
                }
            });
            m_Close_btn.setEnabled(false);
        }

        m_Back_btn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_BACK_BTN, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_Back_btn != null) {
            m_Back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button is enabled only on the register and forgot-password pages,
                    // so this routes through onKeyDown's branch that returns to the login page.
                    onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
            m_Back_btn.setEnabled(false);
        }

        m_Pay_Product_Name_Text = (TextView)findViewById(getResources().getIdentifier(IXVATRA_ID_PRODUCTNAME, IXVATRA_ID_DEF_TYPE, getPackageName()));
        m_Pay_Price_Text = (TextView)findViewById(getResources().getIdentifier(IXVATRA_ID_PRODUCT_PRICE, IXVATRA_ID_DEF_TYPE, getPackageName()));

        // Found only on the auto-login layout. setState fills it with the stored account name.
        m_AutoLogin_UserAccount_Text = (TextView)findViewById(getResources().getIdentifier(IXVATRA_ID_AUTO_LOGIN_ACCOUNT, IXVATRA_ID_DEF_TYPE, getPackageName()));

        m_AccountInput = (EditText) findViewById(getResources().getIdentifier(IXVATRA_ID_ACCOUNT_INPUT, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_AccountInput != null) {
            m_AccountInput.setEnabled(false);
        }

        m_PasswordInput = (EditText) findViewById(getResources().getIdentifier(IXVATRA_ID_PASSWORD_INPUT, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_PasswordInput != null) {
            m_PasswordInput.setEnabled(false);
        }

        m_NewAccountInput = (EditText) findViewById(getResources().getIdentifier(IXVATRA_ID_NEW_ACCOUNT_INPUT, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_NewAccountInput != null) {
            m_NewAccountInput.setEnabled(false);
        }

        m_NewPasswordInput = (EditText) findViewById(getResources().getIdentifier(IXVATRA_ID_NEW_PASSWORD_INPUT, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_NewPasswordInput != null) {
            m_NewPasswordInput.setEnabled(false);
        }

        m_VerificationInput = (EditText) findViewById(getResources().getIdentifier(IXVATRA_ID_VERICATION_INPUT, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_VerificationInput != null) {
            m_VerificationInput.setEnabled(false);
        }

        m_CodeLoginBack = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_CODELOGIN_BACK_BTN, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_CodeLoginBack != null) {
            // 设置点击事件. The code-login page has no close button, so its back button cancels.
            m_CodeLoginBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setState(STATE_CANCEL);
                }
            });
            m_CodeLoginBack.setEnabled(false);
        }

        m_CodeLoginGetVerificationBtn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_CODELOGIN_VERIFY_BTN, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_CodeLoginGetVerificationBtn != null) {
            // 设置点击事件
            m_CodeLoginGetVerificationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoginGetVerificationBtnClick();
                }
            });
            m_CodeLoginGetVerificationBtn.setEnabled(false);
        }

        m_CodeLoginBtn = (ImageButton)findViewById(getResources().getIdentifier(IXVATRA_ID_CODELOGIN_BTN, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_CodeLoginBtn != null) {
            m_CodeLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCodeLoginBtnClick();
                }
            });
            m_CodeLoginBtn.setEnabled(false);
        }

        m_CodeLoginAccountInput = (EditText) findViewById(getResources().getIdentifier(IXVATRA_ID_CODELOGIN_ACCOUNT_INPUT_, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_CodeLoginAccountInput != null) {
            m_CodeLoginAccountInput.setEnabled(false);
        }

        m_CodeLoginVerifyInput = (EditText) findViewById(getResources().getIdentifier(IXVATRA_ID_CODELOGIN_VERIFY_INPUT, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_CodeLoginVerifyInput != null) {
            m_CodeLoginVerifyInput.setEnabled(false);
        }

        m_CodeLoginPasswordInput = (EditText) findViewById(getResources().getIdentifier(IXVATRA_ID_CODELOGIN_PASSWORD_INPUT, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (m_CodeLoginPasswordInput != null) {
            m_CodeLoginPasswordInput.setEnabled(false);
        }

        // Rebuilt on every page change, so the auto-login box always shows the stored setting, not
        // an earlier unsaved tick.
        CheckBox tcb = (CheckBox) findViewById(getResources().getIdentifier(IXVATRA_ID_AUTO_LOGIN_CHECK, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (tcb != null) {
            tcb.setChecked(IxvatraAuthPayUtils.CheckConfigAutoLogin());
        }

        // The agreement box is re-ticked each time a layout is built, so returning to the register
        // page resets it to accepted.
        tcb = (CheckBox) findViewById(getResources().getIdentifier(IXVATRA_ID_USER_AGREEMENT_CHECK, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (tcb != null) {
            tcb.setChecked(true);
        }
    }

    /**
     * The verification-code check runs first, and its answer decides the path. With no code needed
     * and AutoLogin returning true, the auto-login page shows while the result is awaited. In
     * every other case the login page opens, as the code-login layout when a code is needed.
     */
    private void Login() {
        if (m_iCurrentState != STATE_OFFFOCUS) return;
        IxvatraAuthPayUtils.initNeeUpdateVerifyCode(this, new IxvatraAuthPayUtils.InitNeeUpdateVerifyCodeListener() {
            @Override
            public void initSuc(boolean needUpdateVerifyCode) {
                SdkActivity.this.needUpdateVerifyCode = needUpdateVerifyCode;
                if (!needUpdateVerifyCode && IxvatraAuthPayUtils.AutoLogin(SdkActivity.this)) {
                    setState(STATE_AUTOLOGIN_RUNNING);
                    AutoLoginWait();
                }else {
                    setState(STATE_LOGIN);
                }
            }
        });

    }

    /**
     * Polls every 500 ms until a success flag has been set and at least 2000 ms have passed, so
     * the auto-login page stays up for two seconds even on a fast answer. For example, a success
     * at 300 ms lets the ticks at 500, 1000 and 1500 repost, and the tick at 2000 reports success
     * and closes. Without a success the poll keeps going until a state change; setContentElement
     * then removes its callbacks, for example when onLoginFail or the change-account button moves
     * to STATE_LOGIN.
     */
    private void AutoLoginWait() {
        m_bAutoLoginResult = false;
        m_AutoLoginWaitTimer = 0;
        m_AutoLoginWaitHandler = new Handler();
        m_AutoLoginWaitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_AutoLoginWaitTimer = m_AutoLoginWaitTimer + 500;
                if (m_bAutoLoginResult && (m_AutoLoginWaitTimer >= 2000)) {
                    IxvatraAuthPayUtils.InformLoginSuccess();
                    setState(STATE_OFFFOCUS);
                }else {
                    m_AutoLoginWaitHandler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    /**
     * During a form request this reports success and closes. During a pay request it reports
     * success but stays open, because onPaySuccess or onPayFail closes that page. During
     * auto-login it only sets the flag and leaves the timing to AutoLoginWait. In any other state,
     * such as the login form reached through change-account, a late success is dropped.
     */
    public void onLoginSuccess(String sResult) {
        if (m_iCurrentState == STATE_LOGIN_RUNNING ||
            m_iCurrentState == STATE_REGISTER_RUNNING ||
            m_iCurrentState == STATE_FORGOTPASSWORD_RUNNING ||
            m_iCurrentState == STATE_PAY_RUNNING) {
            IxvatraAuthPayUtils.InformLoginSuccess();
            if (m_iCurrentState != STATE_PAY_RUNNING) {
                setState(STATE_OFFFOCUS);
            }
        }else if (m_iCurrentState == STATE_AUTOLOGIN_RUNNING) {
            m_bAutoLoginResult = true;
        }
    }

    /**
     * Passes the result through unchanged; the state and the layout are left as they are. On a
     * login, register or forgot-password form, where onLoginFail has put the player back to try
     * again, the login listener is kept for the retry.
     */
    public void onValidateAuthError(String sResult){
        if (m_iCurrentState != STATE_LOGIN && m_iCurrentState != STATE_REGISTER && m_iCurrentState != STATE_FORGOTPASSWORD) {
            IxvatraAuthPayUtils.ValidateAuthError(sResult);
        }
    }

    /**
     * Returns each running state to the form it came from. The layout is rebuilt with m_sAccount
     * prefilled and the password left empty. A failure after auto-login lands on the plain login
     * page, because needUpdateVerifyCode was false for auto-login to run. States that are not
     * running are left unchanged.
     */
    public void onLoginFail(String sResult) {
        if (m_iCurrentState == STATE_AUTOLOGIN_RUNNING || m_iCurrentState == STATE_LOGIN_RUNNING) {
            setState(STATE_LOGIN);
        }else if (m_iCurrentState == STATE_REGISTER_RUNNING) {
            setState(STATE_REGISTER);
        }else if (m_iCurrentState == STATE_FORGOTPASSWORD_RUNNING) {
            setState(STATE_FORGOTPASSWORD);
        }
    }

    /**
     * Reports the server's answer only. The 60 second lock set when the request was sent stays as
     * it is either way.
     */
    public void onGetVerification(Boolean sResult) {
        if (sResult) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_GET_VERIFICATION_RESULT_SUCCESS, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_GET_VERIFICATION_RESULT_FAIL, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A pay launch goes straight to the pay page. Product name and price are shown from the
     * launching extras.
     */
    private void pay() {
        if (m_iCurrentState != STATE_OFFFOCUS) return;
        setState(STATE_PAY);
    }

    /**
     * Closes from any state once the toast is queued.
     */
    public void onPaySuccess(String sResult) {
        Debug.Log("SdkActivity.onPaySuccess: sResult = "+sResult);
        Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_PAY_RESULT_SUCCESS, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        setState(STATE_OFFFOCUS);
    }

    /**
     * The failure toast always shows, but the page closes only if a pay request is out. A failure
     * that arrives while the pay page is idle leaves it open for another try.
     */
    public void onPayFail(String sResult) {
        Debug.Log("SdkActivity.onPayFail: sResult = "+sResult);
        Debug.Log("SdkActivity.onPayFail: m_iCurrentState = "+m_iCurrentState);
        Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_PAY_RESULT_FAIL, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        if (m_iCurrentState == STATE_PAY_RUNNING) {
            setState(STATE_OFFFOCUS);
        }
    }

    private void onLoginBtnClick() {
        if (m_iCurrentState != STATE_LOGIN) return;
        if (m_AccountInput == null && m_PasswordInput == null) return;
        m_sAccount = m_AccountInput.getText().toString();
        String sPassword = m_PasswordInput.getText().toString();
        // Length limits are inclusive: the account must be 6 to 12 digits and the password 6
        // to 20. An empty field fails the minimum.
        if (!IxvatraAuthPayUtils.isNumeric(m_sAccount) ||
                m_sAccount.length() < ACCOUNT_MIN_LENGTH ||
                m_sAccount.length() > ACCOUNT_MAX_LENGTH ||
                sPassword.length() < PASSWORD_MIN_LENGTH ||
                sPassword.length() > PASSWORD_MAX_LENGTH) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD_LENGTH, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
            return;
        }

        // The auto-login choice is saved before the request is sent, so it is stored even if the
        // login then fails.
        CheckBox tcb = (CheckBox) findViewById(getResources().getIdentifier(IXVATRA_ID_AUTO_LOGIN_CHECK, IXVATRA_ID_DEF_TYPE, getPackageName()));
        IxvatraAuthPayUtils.ChangeConfigAutoLogin(tcb.isChecked());
        // The server is asked whether this account needs a code before the password is sent.
        // Without one, Login goes out with a null code.
        IxvatraAuthPayUtils.initNeeUpdateVerifyCodeBeforeLogin(m_sAccount,this,new IxvatraAuthPayUtils.InitNeeUpdateVerifyCodeListener() {
            @Override
            public void initSuc(boolean needUpdateVerifyCode) {
                SdkActivity.this.needUpdateVerifyCode = needUpdateVerifyCode;
                if (!needUpdateVerifyCode) {
                    IxvatraAuthPayUtils.Login(SdkActivity.this, m_sAccount, sPassword,null);
                    setState(STATE_LOGIN_RUNNING);
                }else {
                    // setState ignores a move to the state it is already in. Dropping to
                    // STATE_OFFFOCUS first forces STATE_LOGIN to rebuild the page, now as the
                    // code-login layout because needUpdateVerifyCode is true, with the account
                    // prefilled.
                    m_iCurrentState = STATE_OFFFOCUS;
                    setState(STATE_LOGIN);
                }
            }

        });

    }

    /**
     * Only the code-login layout has this button, and it lives in STATE_LOGIN. Only the account is
     * checked here, against the same digit-only 6 to 12 rule. While the shared lock is on, a tap
     * shows the failure message and sends nothing.
     */
    private void onLoginGetVerificationBtnClick() {
        if (m_iCurrentState != STATE_LOGIN) return;
        if (m_bAllowVerification) {
            if(m_CodeLoginAccountInput != null) {
                m_sAccount = m_CodeLoginAccountInput.getText().toString();
                Debug.Log("onLoginGetVerificationBtnClick = " + m_sAccount);
                if (!IxvatraAuthPayUtils.isNumeric(m_sAccount) || m_sAccount.length() < ACCOUNT_MIN_LENGTH || m_sAccount.length() > ACCOUNT_MAX_LENGTH) {
                    Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD_LENGTH, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
                    return;
                }

                IxvatraAuthPayUtils.GetVerification(this, m_sAccount);
                m_bAllowVerification = false;
                Debug.Log("onLoginGetVerificationBtnClick m_bAllowVerification = " + m_bAllowVerification);
                // A new Handler for each request; setContentElement clears its queue only on
                // close.
                m_AllowVerificationHandler = new Handler();
                m_AllowVerificationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AllowVerification(true);
                    }
                }, 60000);
            }
        }else {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_GET_VERIFICATION_RESULT_FAIL, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Code login also sends a password. The code is checked first and must be exactly 4 or 6
     * characters: "12345" is rejected before the account or password is read.
     */
    private void onCodeLoginBtnClick() {
        if (m_iCurrentState != STATE_LOGIN) return;
        if (m_CodeLoginAccountInput == null || m_CodeLoginPasswordInput == null || m_CodeLoginVerifyInput == null) return;
        m_sAccount = m_CodeLoginAccountInput.getText().toString();
        String sPassword = m_CodeLoginPasswordInput.getText().toString();
        String sVerification = m_CodeLoginVerifyInput.getText().toString();
        if (sVerification.length() != 4 && sVerification.length() != 6) {
            // The message resource is looked up by a literal name instead of a constant, so a
            // layout package must provide a string with that name.
            Toast.makeText(this, getResources().getIdentifier("xy_description_verifycode", IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
            return;
        }
        if (!IxvatraAuthPayUtils.isNumeric(m_sAccount) ||
                m_sAccount.length() < ACCOUNT_MIN_LENGTH ||
                m_sAccount.length() > ACCOUNT_MAX_LENGTH ||
                sPassword.length() < PASSWORD_MIN_LENGTH ||
                sPassword.length() > PASSWORD_MAX_LENGTH) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD_LENGTH, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
            return;
        }
        // Unlike the plain login, this path makes no prior check with the server and does not save
        // the auto-login box.
        IxvatraAuthPayUtils.Login(this, m_sAccount, sPassword, sVerification);
        setState(STATE_LOGIN_RUNNING);
    }

    /**
     * Leaves the auto-login page for the login form. The state change stops the poll, and a
     * success that arrives later is ignored, because onLoginSuccess does nothing in STATE_LOGIN.
     */
    private void onChangeAccountBtnClick() {
        if (m_iCurrentState != STATE_AUTOLOGIN_RUNNING) return;
        setState(STATE_LOGIN);
    }

    private void onRegisterBtnClick() {
        if (m_iCurrentState != STATE_REGISTER) return;
        Debug.Log("onRegisterBtnClick");

        // If the layout has no agreement box, this check is skipped and registration goes ahead.
        CheckBox tcb = (CheckBox) findViewById(getResources().getIdentifier(IXVATRA_ID_USER_AGREEMENT_CHECK, IXVATRA_ID_DEF_TYPE, getPackageName()));
        if (tcb != null) {
            Debug.Log("UserAgreementCheckBox = " + tcb.isChecked());
            if (!tcb.isChecked()) {
                Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_USERAGREEMENT, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (m_NewAccountInput == null && m_NewPasswordInput == null && m_VerificationInput == null) return;
        m_sAccount = m_NewAccountInput.getText().toString();
        String sPassword = m_NewPasswordInput.getText().toString();
        String sVerification = m_VerificationInput.getText().toString();
        if (!IxvatraAuthPayUtils.isNumeric(m_sAccount) ||
                m_sAccount.length() < ACCOUNT_MIN_LENGTH ||
                m_sAccount.length() > ACCOUNT_MAX_LENGTH ||
                sPassword.length() < PASSWORD_MIN_LENGTH ||
                sPassword.length() > PASSWORD_MAX_LENGTH) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD_LENGTH, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
            return;
        }
        // The register code may be 1 to 6 letters or digits. The length test catches long input,
        // and the + in the pattern rejects an empty field. For example, "ab12" passes and
        // "1234567" fails.
        if (sVerification.length() > 6) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_VERIFICATION_FORMAT, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
            return;
        }
        if(!sVerification.matches("[0-9a-zA-Z]+")) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_VERIFICATION_FORMAT, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
            return;
        }
        IxvatraAuthPayUtils.NewRegister(this, m_sAccount, sPassword, sVerification);
        setState(STATE_REGISTER_RUNNING);
    }

    /**
     * The reset reads the same account, password and code fields as registration, but is stricter
     * on the code.
     */
    private void onChangePasswordBtnClick() {
        if (m_iCurrentState != STATE_FORGOTPASSWORD) return;
        if (m_NewAccountInput == null && m_NewPasswordInput == null && m_VerificationInput == null) return;
        m_sAccount = m_NewAccountInput.getText().toString();
        String sPassword = m_NewPasswordInput.getText().toString();
        String sVerification = m_VerificationInput.getText().toString();
        if (!IxvatraAuthPayUtils.isNumeric(m_sAccount) ||
                m_sAccount.length() < ACCOUNT_MIN_LENGTH ||
                m_sAccount.length() > ACCOUNT_MAX_LENGTH ||
                sPassword.length() < PASSWORD_MIN_LENGTH ||
                sPassword.length() > PASSWORD_MAX_LENGTH) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD_LENGTH, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
            return;
        }
        // The reset code must be exactly six digits. "123456" passes; "12345a" passes the length
        // test and fails the digit pattern.
        if (sVerification.length() != 6) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_VERIFICATION_FORMAT, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
            return;
        }
        if(!sVerification.matches("[0-9]+")) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_VERIFICATION_FORMAT, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
            return;
        }
        IxvatraAuthPayUtils.ChangePassword(this, m_sAccount, sPassword, sVerification);
        setState(STATE_FORGOTPASSWORD_RUNNING);
    }

    /**
     * Reached only from the login page. setState copies m_sAccount into the new page's account
     * field.
     */
    private void onNewRegisterPageBtnClick() {
        if (m_iCurrentState != STATE_LOGIN) return;
        setState(STATE_REGISTER);
    }

    private void onForgotPasswordPageBtnClick() {
        if (m_iCurrentState != STATE_LOGIN) return;
        setState(STATE_FORGOTPASSWORD);
    }

    /**
     * Serves both the register and forgot-password pages, which share the account field and button
     * ids. It reads the account from the new-account field and applies the same lock as the
     * code-login button.
     */
    private void onGetVerificationBtnClick() {
        if (m_iCurrentState != STATE_REGISTER && m_iCurrentState != STATE_FORGOTPASSWORD) return;
        if (m_bAllowVerification) {
            if(m_NewAccountInput != null) {
                m_sAccount = m_NewAccountInput.getText().toString();
                Debug.Log("onGetVerificationBtnClick = " + m_sAccount);
                if (!IxvatraAuthPayUtils.isNumeric(m_sAccount) || m_sAccount.length() < ACCOUNT_MIN_LENGTH || m_sAccount.length() > ACCOUNT_MAX_LENGTH) {
                    Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD_LENGTH, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
                    return;
                }

                IxvatraAuthPayUtils.GetVerification(this, m_sAccount);
                m_bAllowVerification = false;
                Debug.Log("onGetVerificationBtnClick m_bAllowVerification = " + m_bAllowVerification);
                m_AllowVerificationHandler = new Handler();
                m_AllowVerificationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AllowVerification(true);
                    }
                }, 60000);
            }
        }else {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_GET_VERIFICATION_RESULT_FAIL, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the 60 second runnables call this, always with true.
     */
    private void AllowVerification(Boolean bAllow) {
        m_bAllowVerification = bAllow;
        Debug.Log("AllowVerification m_bAllowVerification = " + m_bAllowVerification);
    }

    /**
     * The order id, product name, description and price are taken unchanged from the launching
     * extras. The move to STATE_PAY_RUNNING disables both pay buttons and the close button until a
     * pay result arrives.
     */
    private void onAliPayBtnClick() {
        if (m_iCurrentState != STATE_PAY) return;
        IxvatraAuthPayUtils.AliPay(SdkActivity.this, m_bundle.getString(IXVATRA_ACTIVITY_ORDER_ID), m_bundle.getString(IXVATRA_ACTIVITY_PRODUCT_NAME), m_bundle.getString(IXVATRA_ACTIVITY_PRODUCTDESCRIBTION), m_bundle.getString(IXVATRA_ACTIVITY_PRICE));
        Toast.makeText(SdkActivity.this, getResources().getIdentifier(IXVATRA_STRING_PAY_ORDER_GENERATING, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        setState(STATE_PAY_RUNNING);
    }

    /**
     * Same flow as the Alipay button, with a different payment call.
     */
    private void onWxPayBtnClick() {
        if (m_iCurrentState != STATE_PAY) return;
        IxvatraAuthPayUtils.WxPay(SdkActivity.this, m_bundle.getString(IXVATRA_ACTIVITY_ORDER_ID), m_bundle.getString(IXVATRA_ACTIVITY_PRODUCT_NAME), m_bundle.getString(IXVATRA_ACTIVITY_PRODUCTDESCRIBTION), m_bundle.getString(IXVATRA_ACTIVITY_PRICE));
        Toast.makeText(SdkActivity.this, getResources().getIdentifier(IXVATRA_STRING_PAY_ORDER_GENERATING, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        setState(STATE_PAY_RUNNING);
    }

    /**
     * A repeated state is ignored, so a page is never rebuilt twice in a row. A caller that needs
     * a rebuild must change the state first.
     */
    private void setState(int iState) {
        if (m_iCurrentState == iState) return;
        m_iCurrentState = iState;
        // Controls are disabled and pending callbacks are cleared before finish, so no queued
        // runnable acts after the page closes.
        if (m_iCurrentState == STATE_OFFFOCUS) {
            setContentElement();
            finish();
        }else if (m_iCurrentState == STATE_AUTOLOGIN_RUNNING) {
            setContentView(getResources().getIdentifier(IXVATRA_LAYOUT_NAME_AUTOLOGIN, IXVATRA_LAYOUT_DEF_TYPE, getPackageName()));
            setContentElement();

            if (m_ChangeAccount_btn != null) {
                m_ChangeAccount_btn.setEnabled(true);
            }

            if (m_AutoLogin_UserAccount_Text != null) {
                // The account shown comes from the utility class, not from m_sAccount, which is
                // still empty on a fresh launch.
                m_AutoLogin_UserAccount_Text.setText(IxvatraAuthPayUtils.getUserAccount());
            }
        }else if (m_iCurrentState == STATE_LOGIN) {
            // The code-login layout has its own back button, which cancels, but no close button.
            // The plain login layout has a close button but no back button.
            if (needUpdateVerifyCode){
                setContentView(getResources().getIdentifier(IXVATRA_LAYOUT_NAME_CODELOGIN, IXVATRA_LAYOUT_DEF_TYPE, getPackageName()));
                setContentElement();
                if (m_CodeLoginBack != null) {
                    m_CodeLoginBack.setEnabled(true);
                }
                if (m_CodeLoginGetVerificationBtn != null) {
                    m_CodeLoginGetVerificationBtn.setEnabled(true);
                }
                if (m_CodeLoginBtn != null) {
                    m_CodeLoginBtn.setEnabled(true);
                }
                if (m_CodeLoginAccountInput != null) {
                    m_CodeLoginAccountInput.setEnabled(true);
                    m_CodeLoginAccountInput.setText(m_sAccount);
                }
                if (m_CodeLoginVerifyInput != null) {
                    m_CodeLoginVerifyInput.setEnabled(true);
                }
                if (m_CodeLoginPasswordInput != null) {
                    m_CodeLoginPasswordInput.setEnabled(true);
                }
                if (m_NewRegisterPage_btn != null) {
                    m_NewRegisterPage_btn.setEnabled(true);
                }
                if (m_ForgotPasswordPage_btn != null) {
                    m_ForgotPasswordPage_btn.setEnabled(true);
                }
            }else {
                setContentView(getResources().getIdentifier(IXVATRA_LAYOUT_NAME_LOGIN_MAIN, IXVATRA_LAYOUT_DEF_TYPE, getPackageName()));
                setContentElement();
                if (m_Login_btn != null) {
                    m_Login_btn.setEnabled(true);
                }
                if (m_NewRegisterPage_btn != null) {
                    m_NewRegisterPage_btn.setEnabled(true);
                }
                if (m_ForgotPasswordPage_btn != null) {
                    m_ForgotPasswordPage_btn.setEnabled(true);
                }
                if (m_AccountInput != null) {
                    m_AccountInput.setEnabled(true);
                    m_AccountInput.setText(m_sAccount);
                }
                if (m_PasswordInput != null) {
                    m_PasswordInput.setEnabled(true);
                }
                if (m_Close_btn != null) {
                    m_Close_btn.setEnabled(true);
                }
            }
        }else if (m_iCurrentState == STATE_REGISTER) {
            setContentView(getResources().getIdentifier(IXVATRA_LAYOUT_NAME_LOGIN_REGISTER, IXVATRA_LAYOUT_DEF_TYPE, getPackageName()));
            setContentElement();
            if (m_Register_btn != null) {
                m_Register_btn.setEnabled(true);
            }
            if (m_GetVerification_btn != null) {
                m_GetVerification_btn.setEnabled(true);
            }
            if (m_NewAccountInput != null) {
                m_NewAccountInput.setEnabled(true);
                m_NewAccountInput.setText(m_sAccount);
            }
            if (m_NewPasswordInput != null) {
                m_NewPasswordInput.setEnabled(true);
            }
            if (m_VerificationInput != null) {
                m_VerificationInput.setEnabled(true);
            }
            if (m_Back_btn != null) {
                m_Back_btn.setEnabled(true);
            }
        }else if (m_iCurrentState == STATE_FORGOTPASSWORD) {
            Debug.Log("setState = STATE_FORGOTPASSWORD");
            setContentView(getResources().getIdentifier(IXVATRA_LAYOUT_NAME_LOGIN_FORGOTPASSWORD, IXVATRA_LAYOUT_DEF_TYPE, getPackageName()));
            setContentElement();
            if (m_ChangePassword_btn != null) {
                m_ChangePassword_btn.setEnabled(true);
            }
            if (m_GetVerification_btn != null) {
                m_GetVerification_btn.setEnabled(true);
            }
            if (m_NewAccountInput != null) {
                m_NewAccountInput.setEnabled(true);
                m_NewAccountInput.setText(m_sAccount);
            }
            if (m_NewPasswordInput != null) {
                m_NewPasswordInput.setEnabled(true);
            }
            if (m_VerificationInput != null) {
                m_VerificationInput.setEnabled(true);
            }
            if (m_Back_btn != null) {
                m_Back_btn.setEnabled(true);
            }
        }else if (m_iCurrentState == STATE_PAY) {
            setContentView(getResources().getIdentifier(IXVATRA_LAYOUT_NAME_PAY_MAIN, IXVATRA_LAYOUT_DEF_TYPE, getPackageName()));
            setContentElement();

            if (m_Pay_Product_Name_Text != null) {
                m_Pay_Product_Name_Text.setText(m_bundle.getString(IXVATRA_ACTIVITY_PRODUCT_NAME));
            }

            if (m_Pay_Price_Text != null) {
                m_Pay_Price_Text.setText(m_bundle.getString(IXVATRA_ACTIVITY_PRICE));
            }

            if (m_Ali_Pay_btn != null) {
                m_Ali_Pay_btn.setEnabled(true);
            }

            if (m_Wx_Pay_btn != null) {
                m_Wx_Pay_btn.setEnabled(true);
            }

            if (m_Close_btn != null) {
                m_Close_btn.setEnabled(true);
            }
        }else if (m_iCurrentState == STATE_LOGIN_RUNNING ||
                  m_iCurrentState == STATE_PAY_RUNNING ||
                  m_iCurrentState == STATE_REGISTER_RUNNING ||
                  m_iCurrentState == STATE_FORGOTPASSWORD_RUNNING) {
            setContentElement();
        }else if (m_iCurrentState == STATE_CANCEL) {
            IxvatraAuthPayUtils.UserCancel("User Canceled");
            setState(STATE_OFFFOCUS);
        }
    }

    /**
     * Codes 101 to 109 each pick a message, and 104 and 106 share one. Any other code, including
     * an empty one, gets the general error. onLoginFail then runs for every code; it only changes
     * a login, register or forgot-password request state, so on the pay page an error just shows
     * the message.
     */
    public void onError(String sErrorCode) {
        if (sErrorCode.equals("101")) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_EXIST, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }else if (sErrorCode.equals("102")) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_MOBLIE_EXIST, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }else if (sErrorCode.equals("103")) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_MAIL_EXIST, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }else if (sErrorCode.equals("104")) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_AUTH, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }else if (sErrorCode.equals("105")) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_PASSWORD, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }else if (sErrorCode.equals("106")) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_AUTH, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }else if (sErrorCode.equals("107")) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_ERROR, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }else if (sErrorCode.equals("108")) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_SERVER, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }else if (sErrorCode.equals("109")) {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ACCOUNT_DEVICE, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(this, getResources().getIdentifier(IXVATRA_STRING_ERROR_ERROR, IXVATRA_STRING_DEF_TYPE, getPackageName()), Toast.LENGTH_LONG).show();
        }

        onLoginFail(sErrorCode);
    }

    /**
     * These lifecycle overrides only call super. A configuration change rebuilds the Activity
     * through onCreate with the same extras, so the flow starts again from STATE_OFFFOCUS.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
