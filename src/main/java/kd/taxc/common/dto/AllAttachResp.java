/*
 * Holds the data for one cloud update package: its name, bill number, start and end dates as text,
 * and its attachments, each with a url and a name. The fields are exposed only through plain
 * getters and setters.
 */
package kd.taxc.common.dto;

import java.util.List;

/**
 * 云更新内容：一个更新包及其附件
 */
public class AllAttachResp {
    private String kdec_name;
    private String kdec_billno;
    /**
     * Start and end dates are kept as text, and no format is checked here.
     */
    private String kdec_startdate;
    private String kdec_enddate;
    /**
     * Stays null until it is set, so callers must check before iterating it.
     */
    private List<AttachDto> attachDtos;

    public String getKdec_name() {
        return kdec_name;
    }

    public void setKdec_name(String kdec_name) {
        this.kdec_name = kdec_name;
    }

    public String getKdec_billno() {
        return kdec_billno;
    }

    public void setKdec_billno(String kdec_billno) {
        this.kdec_billno = kdec_billno;
    }

    public String getKdec_startdate() {
        return kdec_startdate;
    }

    public void setKdec_startdate(String kdec_startdate) {
        this.kdec_startdate = kdec_startdate;
    }

    public String getKdec_enddate() {
        return kdec_enddate;
    }

    public void setKdec_enddate(String kdec_enddate) {
        this.kdec_enddate = kdec_enddate;
    }

    public List<AttachDto> getAttachDtos() {
        return attachDtos;
    }

    public void setAttachDtos(List<AttachDto> attachDtos) {
        this.attachDtos = attachDtos;
    }

    /**
     * One attachment of the package: the url to fetch it from and its file name.
     */
    public static class AttachDto {
        private String url;
        private String name;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
