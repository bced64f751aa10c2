// Stand-in for the host platform: the ways a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage
}
