package call.recorder.callrecorder.dao.entity;

/**
 * Backend reply {ret, msg, data} of a code verification reply; data holds a VerifyCodeInfo. The
 * same form as a code request's reply.
 */
public class VerifyCodeInfos extends RequestCodeInfos {
}
