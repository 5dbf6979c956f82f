/*
 * Serializable holder for a verification-code reply's message and result strings.
 */
package call.recorder.callrecorder.dao.entity;

import java.io.Serializable;

/**
 * {
 * "result": "email",
 * "message": "验证码已发送至邮箱"
 * }
 */
public class VerifyCodeInfo implements Serializable{

    public String message;
    public String result;
}
