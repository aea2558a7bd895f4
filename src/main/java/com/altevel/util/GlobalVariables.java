/*
 * Holds the app's shared state, which the screens reach through LoginAction.globalVariables.
 * loadDefaultGlobalVariables reads the server names from resources and gets or creates the
 * installation id. It must run before the getters for those values, which return null until then.
 * The lists are handed out by reference, so a change made on one screen is seen by all of them.
 */
package com.altevel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altevel.R;
import com.altevel.receiver.AlarmReceiver;
import com.altevel.source.Contact;
import com.altevel.source.ContactsLastCall;
import com.altevel.source.PIN;
import com.altevel.source.User;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * State shared by every screen: the signed-in user, the PINs, contacts and recent calls, and the
 * addresses of the web service and the SIP server, read from the settings in res/values.
 */
public class GlobalVariables {
    /**
     * Public as well as reachable through the getter. The setter can make it null, and
     * loadDefaultGlobalVariables then puts back an empty list.
     */
    public List<Contact> contactList = new ArrayList<>();
    public AlarmReceiver alarm = new AlarmReceiver();
    private User user;
    /**
     * Null until setPinInformationList is called; loadDefaultGlobalVariables makes no default list
     * for it.
     */
    private ArrayList<PIN> pinInformationList;
    /**
     * Recent calls keyed by phone number, so each number has exactly one entry.
     */
    private HashMap<String, ContactsLastCall> lastCallsListHashMap = new HashMap<>();
    private String domainApp;
    private String ipServer;
    private String uuid;

    /**
     * Reads the server settings and this installation's request id, and restores the empty lists
     * that a log out leaves null.
     */
    public void loadDefaultGlobalVariables(Context context) {
        domainApp = context.getString(R.string.domain_app);
        ipServer = context.getString(R.string.ip_server);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty default means no id exists yet. A new id is made once and saved, so the same id
        // comes back at each start.
        uuid = sharedPref.getString("uuid", "");
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            sharedPref.edit().putString("uuid", uuid).apply();
        }

        // Only a null list is replaced; a list that already holds entries is kept as it is.
        if (contactList == null) {
            contactList = new ArrayList<>();
        }
        if (lastCallsListHashMap == null) {
            lastCallsListHashMap = new HashMap<>();
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    public void setContactList(List<Contact> contactList) {
        this.contactList = contactList;
    }

    public ArrayList<PIN> getPinInformationList() {
        return pinInformationList;
    }

    public void setPinInformationList(ArrayList<PIN> pinInformationList) {
        this.pinInformationList = pinInformationList;
    }

    public HashMap<String, ContactsLastCall> getLastCallsListHashMap() {
        return lastCallsListHashMap;
    }

    public void setLastCallsListHashMap(HashMap<String, ContactsLastCall> lastCallsListHashMap) {
        this.lastCallsListHashMap = lastCallsListHashMap;
    }

    public String getDomainApp() {
        return domainApp;
    }

    public String getIpServer() {
        return ipServer;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * This device's first IPv4 address that is not a loopback one, else 127.0.0.1.
     */
    public String getIp() {
        try {
            // Walks every interface and each of its addresses in the order the system lists them,
            // and returns the first match.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Loopback and IPv6 addresses are skipped; e.g. a device with only a loopback
                    // address and an IPv6 address gets the fallback.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also returned when listing the interfaces throws, so a caller always gets an address
        // text.
        return "127.0.0.1";
    }
}
