// Stand-in for the host platform: the user's date format, from the setting kd.dateformat.<userId> (yyyy-MM-dd by default).
package kd.bos.servicehelper.inte;

public class InteServiceHelper {
    public static String getDateFormat(Long userId) {
        return System.getProperty("kd.dateformat." + userId, "yyyy-MM-dd");
    }
}
