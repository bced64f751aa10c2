// Stand-in for the host platform: the question put to the third-app registration.
package kd.bos.open.res.model;

public class ThirdAppApplyInfoDto {
}
