/*
 * Collects the device's non-loopback network addresses once, during construction, by walking every
 * network interface and pulling IPv4 and IPv6 literals out of each InetAddress string with
 * regexes. Per-interface results build up in fields that displayInterfaceInformation fills and
 * then clears. Each interface that yields an address adds one text summary to a list read through
 * displayInterface. The UE address getters return the addresses of the last interface that
 * produced a summary, or null when none did.
 */
package com.velrerel.tput.ng.utilities;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPAddress {
    /**
     * Scratch state for the interface being scanned; it is cleared only after a summary is
     * recorded.
     */
    private String interfaceName = null;
    private String ipv4 = null;
    private String ipv6 = null;
    private String UEIPv4 = null;
    private String UEIPv6 = null;
    private ArrayList<String> interfaceSummaries = new ArrayList<>();
    public IPAddress(){
        try{
            listNetwork();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public String getUEIPv4() {
        return UEIPv4;
    }

    private void setUEIPv4(String value) {
        UEIPv4 = value;
    }
    public String getUEIPv6() {
        return UEIPv6;
    }
    private void setUEIPv6(String value) {
        UEIPv6 = value;
    }
    private void listNetwork(){
        try {
            List<NetworkInterface> interfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf: interfaces) {
                displayInterfaceInformation(intf);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    private void displayInterfaceInformation(NetworkInterface networkInterface) {
        try {
            interfaceName = networkInterface.getName();
            if(interfaceName.equals("lo"))
                return;
            Enumeration<InetAddress> addrs = networkInterface.getInetAddresses();
            String interfaceSummary = "";
            // Several addresses of one family overwrite each other, so the summary keeps the last
            // IPv4 and the last IPv6 address seen on the interface.
            for (InetAddress s : Collections.list(addrs)) {
                String ip = s.toString();
                // global IPv6 addresses only; link-local (fe80) ones are skipped
                if (ip.contains(":") && ip.split(":").length > 4 && !ip.contains("fe80")) {
                    ipv6 = getValue("\\s*/\\s*([\\w\\:]+)", ip);
                } else if(ip.contains(".")){
                    ipv4 = getValue("\\s*/\\s*([\\w\\.]+)", ip);
                }
                if (ipv4 != null || ipv6 != null) {
                    interfaceSummary = "Interface Name# " + interfaceName + "\n" + "  IPv4-" + ipv4 + "  IPv6-" + ipv6;
                }
            }
         if(!interfaceSummary.isEmpty()){
                String ipv6NotAssigned = "  IPv6- No IP Assigned";
                if(ipv6 == null){
                    interfaceSummary = "Interface Name # "+interfaceName + "\n"+"  IPv4- "+ ipv4 + ipv6NotAssigned ;
                }
                setUEIPv4(ipv4);
                setUEIPv6(ipv6);
                ipv4 = null;
                ipv6 =  null;
                interfaceName = null;
                interfaceSummaries.add(interfaceSummary);
        }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private String getValue(String regex, String data) {
        Pattern pt = Pattern.compile(regex);
        Matcher mt = pt.matcher(data);
        if (mt.find()) {
            return mt.group(1);
        } else {
            return "";
        }
    }
    public ArrayList<String> displayInterface(){
        return interfaceSummaries;
    }



}
