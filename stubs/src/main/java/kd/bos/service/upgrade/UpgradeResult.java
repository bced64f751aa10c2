// Stand-in for the host platform: the outcome of a data upgrade.
package kd.bos.service.upgrade;

public class UpgradeResult {
    private String log;
    private boolean success;
    private String el;

    public void setLog(String log) {
        this.log = log;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setEl(String el) {
        this.el = el;
    }
}
