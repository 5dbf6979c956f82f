// Stand-in for the caller-ID SDK's missing c.UserProfile: what the user told the SDK about
// themselves (used for ad targeting). birthDate is "yyyy-MM-dd".
package c;

public class UserProfile {

    public String gender;
    public String birthDate;

    public UserProfile(String gender, String birthDate) {
        this.gender = gender;
        this.birthDate = birthDate;
    }
}
