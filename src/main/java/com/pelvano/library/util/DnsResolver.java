package com.pelvano.library.util;

/**
 * Resolves a host through the DNSPod HTTP DNS service: the query is a plain GET on
 * http://119.29.29.29/d?dn=host, the answer is "ip1;ip2,ttl".
 */
public class DnsResolver {
    /** the HTTP DNS host; the system property httpdns.server points it elsewhere (tests: this machine) */
    public static final String HTTPDNS_SERVER = System.getProperty("httpdns.server", "119.29.29.29");

    private final String domain;

    public DnsResolver(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public String buildQueryUrl(String host) {
        return "http://" + HTTPDNS_SERVER + "/d?dn=" + host;
    }

    /** First address of the answer; "" when the answer holds none. */
    public String parseIp(String answer) {
        if (answer == null) {
            return "";
        }
        String ips = answer.trim();
        int comma = ips.indexOf(',');
        if (comma >= 0) {
            ips = ips.substring(0, comma);
        }
        int semicolon = ips.indexOf(';');
        if (semicolon >= 0) {
            ips = ips.substring(0, semicolon);
        }
        return ips.trim();
    }
}
