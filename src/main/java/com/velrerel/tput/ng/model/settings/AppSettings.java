/*
 * Observable model behind the settings form, holding two address strings, a log-file count kept as
 * text, and a DNS flag. The getters are @Bindable, so data binding generates a BR id for each.
 * Each setter raises notifyPropertyChanged with that id so bound widgets refresh when a value is
 * set from code, as the reset handler does.
 */
package com.velrerel.tput.ng.model.settings;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.velrerel.tput.ng.BR;

public class AppSettings extends BaseObservable {

    private boolean dns;
    /**
     * Kept as a String to match the text field. It is parsed to an int only when the logs message
     * is built.
     */
    private String logsCount;
    private String dauIpv4;
    private String dauIpv6;

    public AppSettings() {
    }

    public AppSettings(String dauIpv4, String dauIpv6, String logsCount, boolean dns) {
        this.dauIpv4 = dauIpv4;
        this.dauIpv6 = dauIpv6;
        this.logsCount = logsCount;
        this.dns = dns;
    }

    @Bindable
    public String getDauIpv4() {
        return dauIpv4;
    }

    public void setDauIpv4(String dauIpv4) {
        this.dauIpv4 = dauIpv4;
        notifyPropertyChanged(BR.dauIpv4);
    }

    @Bindable
    public String getDauIpv6() {
        return dauIpv6;
    }

    public void setDauIpv6(String dauIpv6) {
        this.dauIpv6 = dauIpv6;
        notifyPropertyChanged(BR.dauIpv6);
    }

    @Bindable
    public String getLogsCount() {
        return logsCount;
    }

    public void setLogsCount(String logsCount) {
        this.logsCount = logsCount;
        notifyPropertyChanged(BR.logsCount);
    }

    @Bindable
    public boolean isDns() {
        return dns;
    }

    public void setDns(boolean dns) {
        this.dns = dns;
        notifyPropertyChanged(BR.dns);
    }
}
