// Stand-in for the host platform: a third-app registration.
package kd.bos.open.res.model;

public class ThirdAppApplyDto {
    private String targeturl;
    private String publickey;
    private String thirdcode;
    private String email;
    private String targetaccountid;

    public ThirdAppApplyDto(String targeturl, String publickey, String thirdcode, String email, String targetaccountid) {
        this.targeturl = targeturl;
        this.publickey = publickey;
        this.thirdcode = thirdcode;
        this.email = email;
        this.targetaccountid = targetaccountid;
    }

    public String getTargeturl() {
        return targeturl;
    }

    public String getPublickey() {
        return publickey;
    }

    public String getThirdcode() {
        return thirdcode;
    }

    public String getEmail() {
        return email;
    }

    public String getTargetaccountid() {
        return targetaccountid;
    }
}
