/*
 * Stores the app's user, account, vehicle, contact and device-state values in one private
 * SharedPreferences file, with one key per value and a setter and getter for each. Each instance
 * gets the preferences and a single Editor in its constructor. Every setter puts one value on that
 * Editor and commits it at once, so the value is saved before the setter returns and is visible to
 * any later getter in the process. Getters never write; when a key is absent they return a fixed
 * default, which varies by key. setTickets is the one method that reads the stored value before
 * writing.
 */
package com.meldatra.movistarmoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Holds no cached values of its own; every getter reads the preferences file, so two instances
 * never disagree after a commit.
 */
public class Prefs {

    /**
     * Name of the preferences file; changing it opens a different, empty file, so every getter
     * would fall back to its default.
     */
    private static final String PREF_NAME = "jiro";
    /**
     * The strings below are the key names written into the file. A constant's name and its string
     * need not match; ZEN_MAIL1, for example, is stored as "sentinel1_mail". Changing a string
     * leaves data saved under the old key unread.
     */
    private static final String IS_FIRST_TIME = "IsFirstTime";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_PWD = "mac64";
    private static final String DEVELOPER = "developer";
    private static final String PUSH_ID = "push";
    private static final String MOBILE_NUMBER = "mobile_number";
    private static final String OWA_IMEI = "owa_imei";
    private static final String OWA_PWD = "owa_pwd";
    private static final String USER_NICK = "user_nick";
    private static final String USER_NAME = "user_name";
    private static final String DATE = "date";
    private static final String USER_SURNAME = "user_surname";
    private static final String USER_BIRTH = "user_birth";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_GENDER = "user_gender";
    private static final String BRAND_BIKERS = "brand_bikers";
    private static final String USER_AVATAR = "user_avatar";
    private static final String USER_KEY = "user_key";
    private static final String USER_COUNTRY = "user_country";
    private static final String PWD_APP = "pwd_app";
    private static final String IS_LOGGED = "isLogged";
    private static final String ZEN_MAIL1 = "sentinel1_mail";
    private static final String ZEN_MAIL2 = "sentinel2_mail";
    private static final String ZEN_SURNAME_1 = "zen_surname_1";
    private static final String ZEN_SURNAME_2 = "zen_surname_2";
    private static final String ZEN_SURNAME_3 = "zen_surname_3";
    private static final String ZEN_PHONE_1 = "sentinel1_phone";
    private static final String ZEN_PHONE_2 = "sentinel2_phone";
    private static final String ZEN_PHONE_3 = "zen_phone_3";
    private static final String ZEN_NAME_1 = "zen_name_1";
    private static final String ZEN_NAME_2 = "zen_name_2";
    private static final String ZEN_NAME_3 = "zen_name_3";
    private static final String ZEN_REL_1 = "zen_rel_1";
    private static final String ZEN_REL_2 = "zen_rel_2";
    private static final String ZEN_REL_3 = "zen_rel_3";
    private static final String ZEN_COUNTRY_CODE_1 = "zen1_country_code";
    private static final String ZEN_COUNTRY_CODE_2 = "zen2_country_code";
    private static final String ZEN_COUNTRY_CODE_3 = "zen3_country_code";

    private static final String IS_VINCULATED = "isVinculated";
    private static final String IS_INSTALLATED = "isInstallated";
    private static final String MOTO_MANUFACT = "moto_manufacturer";
    private static final String MOTO_MODEL = "moto_model";
    private static final String MOTO_COLOR = "moto_color";
    private static final String MOTO_ANYO = "moto_anyo";
    private static final String MOTO_PLATE = "moto_plate";
    private static final String MOTO_KM = "odometer";
    private static final String BIKE_BRAND = "bikebrand";
    private static final String DATA_GSM = "data_gsm";
    private static final String DATA_GPS = "data_gps";
    private static final String DATA_EBAT = "data_ebat";
    private static final String DATA_TS = "data_ts";
    private static final String DATA_ANGLE = "data_angle";
    private static final String STATE_MAP = "state_map";
    private static final String STATE_PADLOCK = "state_padlock";
    private static final String MOV = "mov";
    private static final String RELATIONSHIP = "relationship";
    private static final String SEX = "sex";
    private static final String MSTATUS = "mstatus";
    private static final String USER_LANGUAGE = "user_language";
    private static final String STATE_ROUTE_TS = "state_route_ts";
    private static final String STATE_ROUTE = "state_route";
    private static final String PADLOCK_ALERT = "state_padlock_alert";
    private static final String PADLOCK_ALERT_TS = "state_padlock_alert_ts";
    private static final String NOW_UTC = "now_utc";
    private static final String TICKET = "ticket";
    private static final String TEXT = "text";
    private static final String TICKETS = "tickets";
    private static final String LAST_TICKET = "last_ticket";
    private static final String IS_PURCHASED = "is_purchased";
    private static final String STATE_ZENTINELL = "state_zentinell";
    private static final String STATE_ZENTINELL_TS = "state_zentinell_ts";
    private static final String MOV_TS = "mov_ts";
    private static final String RESELLER_LOGO = "reseller_logo";
    private static final String TERMS_OK = "terms_Ok";
    private static final String INSURANCE = "insurance";
    private static final String MOTO_NAME = "bike_name";
    private static final String COUNTRY_CODE = "country_code";


    /**
     * The getters read this directly, so they see every value committed through any Editor on the
     * same file.
     */
    private SharedPreferences pref;
    /**
     * One Editor is reused by every setter of this instance. Each setter commits right after its
     * single put, so no change is left pending on it between calls.
     */
    private SharedPreferences.Editor editor;


    /**
     * pref and editor are assigned only here and never replaced, so every method depends on this
     * constructor having run with a usable Context.
     */
    public Prefs(Context context) {
        // Within one process, every Context asking for this file name gets the same preferences
        // instance, so separate Prefs objects see each other's writes.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The Editor is created once and kept, rather than requested for each write.
        editor = pref.edit();
    }

    /**
     * commit writes on the calling thread and returns a boolean that is dropped here, so callers
     * get no result from any setter.
     */
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME, isFirstTime);
        editor.commit();
    }

    /**
     * Defaults to true, so the launch counts as the first one until false has been stored.
     */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME, true);
    }

    public void setDeviceImei(String imei) {
        editor.putString(DEVICE_ID, imei);
        editor.commit();
    }

    public String getDeviceImei() {
        // "" is the unset default, so a caller cannot tell a stored empty string from a key that
        // was never written.
        return pref.getString(DEVICE_ID, "");
    }



    public void setLastTicket(Long ticket) {
        editor.putLong(LAST_TICKET, ticket);
        editor.commit();
    }

    /**
     * With no stored value, the default is the current clock time in milliseconds, taken again on
     * each call. Before setLastTicket runs, two calls therefore return different, increasing
     * values instead of a fixed one.
     */
    public Long getLastTicket() {
        return pref.getLong(LAST_TICKET, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Puts the new ticket in front of the existing text, so the newest comes first and a blank
     * line separates entries. For example, with "A" stored, setTickets("B") stores "B\n\nA", and
     * then setTickets("C") stores "C\n\nB\n\nA".
     */
    public void setTickets(String ticket) {
        // A key that was never written reads as "", the same as cleared text, so the first ticket
        // is stored alone with no leading separator.
        if (pref.getString(TICKETS,"").equals("")){
            editor.putString(TICKETS, ticket);
        } else {
            // Reads the stored text a second time; nothing is pending on the editor between
            // setters, so this is the same value tested above.
            editor.putString(TICKETS, ticket + "\n\n" + pref.getString(TICKETS,""));
        }
        editor.commit();
    }

    /**
     * Stores "" instead of removing the key; setTickets and getTickets treat this the same as a
     * key that was never written.
     */
    public void clearTickets() {
        editor.putString(TICKETS, "");
        editor.commit();
    }

    public String getTickets() {
        return pref.getString(TICKETS, "");
    }

    public void setDeveloper(Integer developer) {
        editor.putInt(DEVELOPER, developer);
        editor.commit();
    }

    public int getDeveloper() {
        // Returns 0 when the value was never set.
        return pref.getInt(DEVELOPER, 0);
    }

    public void setReseller(String logo) {
        editor.putString(RESELLER_LOGO, logo);
        editor.commit();
    }

    public String getReseller() {
        return pref.getString(RESELLER_LOGO, "");
    }


    public void setNumberMobile(String number) {
        editor.putString(MOBILE_NUMBER, number);
        editor.commit();
    }

    public String getNumberMobile() {
        return pref.getString(MOBILE_NUMBER, "");
    }

    public void setUserLanguage(String lang) {
        editor.putString(USER_LANGUAGE, lang);
        editor.commit();
    }

    public String getUserLanguage() {
        return pref.getString(USER_LANGUAGE, "");
    }

    public void setImeiOwa(String imei) {
        editor.putString(OWA_IMEI, imei);
        editor.commit();
    }

    public String getImeiOwa() {
        return pref.getString(OWA_IMEI, "");
    }

    public void setPwdOwa(String pwd) {
        editor.putString(OWA_PWD, pwd);
        editor.commit();
    }

    public String getPwdOwa() {
        return pref.getString(OWA_PWD, "");
    }

    public void setNick(String nick) {
        editor.putString(USER_NICK, nick);
        editor.commit();
    }

    public String getNick() {
        return pref.getString(USER_NICK, "");
    }

    public void setName(String name) {
        editor.putString(USER_NAME, name);
        editor.commit();
    }

    public String getName() {
        // Unlike most text getters here, an unset name comes back as the literal "empty", not "".
        // A check for an empty string does not detect it.
        return pref.getString(USER_NAME, "empty");
    }

    public void setSurname(String surname) {
        editor.putString(USER_SURNAME, surname);
        editor.commit();
    }

    public String getSurname() {
        return pref.getString(USER_SURNAME, "");
    }

    /**
     * Stored as a long; getBirth returns 0 when it is unset.
     */
    public void setBirth(long birth) {
        editor.putLong(USER_BIRTH, birth);
        editor.commit();
    }

    public long getBirth() {
        return pref.getLong(USER_BIRTH, 0);
    }

    public void setEmail(String email) {
        editor.putString(USER_EMAIL, email);
        editor.commit();
    }

    public String getEmail() {
        return pref.getString(USER_EMAIL, "");
    }

    /**
     * Stored as an int; getGender returns 0 when it is unset. This is a separate key from the text
     * stored by setSex.
     */
    public void setGender(int gender) {
        editor.putInt(USER_GENDER, gender);
        editor.commit();
    }

    public int getGender() {
        return pref.getInt(USER_GENDER, 0);
    }

    public void setBrandBikers(String brandBikers) {
        editor.putString(BRAND_BIKERS, brandBikers);
        editor.commit();
    }

    public String getBrandBikers() {
        return pref.getString(BRAND_BIKERS, "");
    }

    /**
     * Stored as an int, while setMotoBrand stores a separate text value under its own key.
     */
    public void setMotoManufact(int manufact) {
        editor.putInt(MOTO_MANUFACT, manufact);
        editor.commit();
    }

    public int getMotoManufact() {
        return pref.getInt(MOTO_MANUFACT, 0);
    }

    public void setMotoModel(String model) {
        editor.putString(MOTO_MODEL, model);
        editor.commit();
    }

    public String getMotoModel() {
        return pref.getString(MOTO_MODEL, "");
    }

    public void setMotoColor(String color) {
        editor.putString(MOTO_COLOR, color);
        editor.commit();
    }

    public String getMotoColor() {
        return pref.getString(MOTO_COLOR, "");
    }

    public void setMotoPlate(String plate) {
        editor.putString(MOTO_PLATE, plate);
        editor.commit();
    }

    public String getMotoPlate() {
        return pref.getString(MOTO_PLATE, "");
    }

    public void setMotoAnyo(int anyo) {
        editor.putInt(MOTO_ANYO, anyo);
        editor.commit();
    }

    public int getMotoAnyo() {
        return pref.getInt(MOTO_ANYO, 0);
    }

    /**
     * The odometer is kept as an int under the key "odometer"; it reads as 0 until set.
     */
    public void setOdometer(int km) {
        editor.putInt(MOTO_KM, km);
        editor.commit();
    }

    public int getOdometer() {
        return pref.getInt(MOTO_KM, 0);
    }

    public void setMotoBrand(String moto) {
        editor.putString(BIKE_BRAND, moto);
        editor.commit();
    }

    public String getMotoBrand() {
        return pref.getString(BIKE_BRAND, "");
    }

    public void setAvatar(String avatar) {
        editor.putString(USER_AVATAR, avatar);
        editor.commit();
    }

    public String getAvatar() {
        return pref.getString(USER_AVATAR, "");
    }

    public void setKey(String key) {
        editor.putString(USER_KEY, key);
        editor.commit();
    }

    public String getKey() {
        return pref.getString(USER_KEY, "");
    }

    public void setCountry(String country) {
        editor.putString(USER_COUNTRY, country);
        editor.commit();
    }

    public String getCountry() {
        return pref.getString(USER_COUNTRY, "");
    }

    public void setPush(String push) {
        editor.putString(PUSH_ID, push);
        editor.commit();
    }

    public String getPush() {
        return pref.getString(PUSH_ID, "");
    }

    public void setPwdApp(String pwd) {
        editor.putString(PWD_APP, pwd);
        editor.commit();
    }

    public String getPwdApp() {
        return pref.getString(PWD_APP, "");
    }

    public void setLogged(boolean isLogged) {
        editor.putBoolean(IS_LOGGED, isLogged);
        editor.commit();
    }

    /**
     * Defaults to false, so a fresh install reads as logged out.
     */
    public boolean isLogged() {
        return pref.getBoolean(IS_LOGGED, false);
    }

    /**
     * Only the first two numbered sets have a mail key. Sets 1 to 3 each have surname, phone, rel
     * and country-code keys.
     */
    public void setZenMail1(String mail) {
        editor.putString(ZEN_MAIL1, mail);
        editor.commit();
    }

    public void setZenMail2(String mail) {
        editor.putString(ZEN_MAIL2, mail);
        editor.commit();
    }

    public String getZenMail1() {
        return pref.getString(ZEN_MAIL1, "");
    }

    public String getZenMail2() {
        return pref.getString(ZEN_MAIL2, "");
    }

    public void setZenSurname1(String name) {
        editor.putString(ZEN_SURNAME_1, name);
        editor.commit();
    }

    public String getZenSurname1() {
        return pref.getString(ZEN_SURNAME_1, "");
    }

    public void setZenPhone1(String phone) {
        editor.putString(ZEN_PHONE_1, phone);
        editor.commit();
    }

    public String getZenPhone1() {
        return pref.getString(ZEN_PHONE_1, "");
    }

    /**
     * rel is stored as an int; each getZenRel getter returns 0 when it is unset.
     */
    public void setZenRel1(int rel) {
        editor.putInt(ZEN_REL_1, rel);
        editor.commit();
    }


    public String getZenCountryCode1(){ return pref.getString(ZEN_COUNTRY_CODE_1, ""); }

    public void setZenCountryCode1 (String code) {
        editor.putString(ZEN_COUNTRY_CODE_1, code);
        editor.commit();
    }

    public int getZenRel1() {
        return pref.getInt(ZEN_REL_1, 0);
    }

    public void setZenName1(String name) {
        editor.putString(ZEN_NAME_1, name);
        editor.commit();
    }

    public void setZenName2(String name) {
        editor.putString(ZEN_NAME_2, name);
        editor.commit();
    }

    public String getZenName2() {
        return pref.getString(ZEN_NAME_2, "");
    }

    public void setZenSurname2(String name) {
        editor.putString(ZEN_SURNAME_2, name);
        editor.commit();
    }

    public String getZenSurname2() {
        return pref.getString(ZEN_SURNAME_2, "");
    }

    public void setZenPhone2(String phone) {
        editor.putString(ZEN_PHONE_2, phone);
        editor.commit();
    }

    public String getZenPhone2() {
        return pref.getString(ZEN_PHONE_2, "");
    }

    public void setZenRel2(int rel) {
        editor.putInt(ZEN_REL_2, rel);
        editor.commit();
    }

    public int getZenRel2() {
        return pref.getInt(ZEN_REL_2, 0);
    }

    public String getZenCountryCode2(){ return pref.getString(ZEN_COUNTRY_CODE_2, ""); }

    public void setZenCountryCode2 (String code) {
        editor.putString(ZEN_COUNTRY_CODE_2, code);
        editor.commit();
    }

    public void setZenName3(String name) {
        editor.putString(ZEN_NAME_3, name);
        editor.commit();
    }

    public String getZenName3() {
        // The default is a single space, not "". An unset third name is therefore non-empty under
        // isEmpty but blank once trimmed.
        return pref.getString(ZEN_NAME_3, " ");
    }

    public void setZenSurname3(String name) {
        editor.putString(ZEN_SURNAME_3, name);
        editor.commit();
    }

    public String getZenSurname3() {
        return pref.getString(ZEN_SURNAME_3, "");
    }

    public void setZenPhone3(String phone) {
        editor.putString(ZEN_PHONE_3, phone);
        editor.commit();
    }

    public String getZenPhone3() {
        return pref.getString(ZEN_PHONE_3, "");
    }

    public void setZenRel3(int rel) {
        editor.putInt(ZEN_REL_3, rel);
        editor.commit();
    }

    public int getZenRel3() {
        return pref.getInt(ZEN_REL_3, 0);
    }

    public String getZenCountryCode3(){ return pref.getString(ZEN_COUNTRY_CODE_3, ""); }

    public void setZenCountryCode3 (String code) {
        editor.putString(ZEN_COUNTRY_CODE_3, code);
        editor.commit();
    }

    public void setVinculated(boolean isVinculated) {
        editor.putBoolean(IS_VINCULATED, isVinculated);
        editor.commit();
    }

    public boolean isVinculated() {
        // Defaults to false until setVinculated(true) is committed.
        return pref.getBoolean(IS_VINCULATED, false);
    }

    public void setInstallated(boolean isInstalated) {
        editor.putBoolean(IS_INSTALLATED, isInstalated);
        editor.commit();
    }

    public boolean isInstallated() {
        return pref.getBoolean(IS_INSTALLATED, false);
    }


    public void setGSMData(int gsm) {
        editor.putInt(DATA_GSM, gsm);
        editor.commit();
    }

    /**
     * Returns -1 when nothing is stored, so callers can tell a value that was never received from
     * a stored 0.
     */
    public int getDataGsm() {
        return pref.getInt(DATA_GSM, -1);
    }

    public void setGPSData(int gps) {
        editor.putInt(DATA_GPS, gps);
        editor.commit();
    }

    public int getDataGps() {
        // Returns -1 when unset, the same as getDataGsm.
        return pref.getInt(DATA_GPS, -1);
    }

    public void setStateMap(int state) {
        editor.putInt(STATE_MAP, state);
        editor.commit();
    }

    public int getStateMap() {
        return pref.getInt(STATE_MAP, 0);
    }

    public void setDataTs(long ts) {
        editor.putLong(DATA_TS, ts);
        editor.commit();
    }

    /**
     * A long value that reads as 0 until first set.
     */
    public long getDataTs() {
        return pref.getLong(DATA_TS, 0);
    }

    public void setStatePadLock(int padlock) {
        editor.putInt(STATE_PADLOCK, padlock);
        editor.commit();
    }

    public int getStatepadLock() {
        // Returns -1 when unset; the getter's casing differs from setStatePadLock, but both use
        // the same key.
        return pref.getInt(STATE_PADLOCK, -1);
    }

    public void setDataAngle(int angle) {
        editor.putInt(DATA_ANGLE, angle);
        editor.commit();
    }

    public int getDataAngle() {
        // Returns -1 when unset, so a stored angle of 0 stays distinguishable.
        return pref.getInt(DATA_ANGLE, -1);
    }

    public void setInsurance(int insurance) {
        editor.putInt(INSURANCE, insurance);
        editor.commit();
    }

    /**
     * Reads the int saved by setInsurance and widens it to float on return. For example, a stored
     * 3 comes back as 3.0. The key must keep being read with getInt, because SharedPreferences
     * throws ClassCastException when a key is read as a different type.
     */
    public float getInsurance() {
        return pref.getInt(INSURANCE, 0);
    }

    /**
     * Stored as a float; getDataEbat returns -1 when it is unset.
     */
    public void setDataEbat(float ebat) {
        editor.putFloat(DATA_EBAT, ebat);
        editor.commit();
    }

    public float getDataEbat() {
        return pref.getFloat(DATA_EBAT, -1);
    }

    public void setStateRoute(int stateRoute) {
        editor.putInt(STATE_ROUTE, stateRoute);
        editor.commit();
    }

    public int getStateRoute() {
        // Returns 0 when unset, unlike the -1 default of the other state getters above.
        return pref.getInt(STATE_ROUTE, 0);
    }

    public void setStateZentinell(int stateZen) {
        editor.putInt(STATE_ZENTINELL, stateZen);
        editor.commit();
    }

    public int getStateZentinell() {
        return pref.getInt(STATE_ZENTINELL, 0);
    }

    /**
     * The timestamp is kept under its own key, separate from the state value, so setting one does
     * not update the other.
     */
    public void setStateZentinellTs(long stateZenTS) {
        editor.putLong(STATE_ZENTINELL_TS, stateZenTS);
        editor.commit();
    }

    public long getStateZentinellTs() {
        return pref.getLong(STATE_ZENTINELL_TS, 0);
    }

    public void setMov(int mov) {
        editor.putInt(MOV, mov);
        editor.commit();
    }

    public int getMov() {
        // Returns -1 when unset, as getDataGsm does.
        return pref.getInt(MOV, -1);
    }

    public void setMovTs(long movTS) {
        editor.putLong(MOV_TS, movTS);
        editor.commit();
    }

    public long getMovTs() {
        return pref.getLong(MOV_TS, 0);
    }

    public void setRelationship(String relation) {
        editor.putString(RELATIONSHIP, relation);
        editor.commit();
    }

    public String getRelationship() {
        return pref.getString(RELATIONSHIP, "");
    }

    public void setSex(String sex) {
        editor.putString(SEX, sex);
        editor.commit();
    }

    public String getSex() {
        return pref.getString(SEX, "");
    }

    public void setMStatus(int mstatus) {
        editor.putInt(MSTATUS, mstatus);
        editor.commit();
    }

    public int getMstatus() {
        // Returns -1 when unset, even though the setter is spelled setMStatus.
        return pref.getInt(MSTATUS, -1);
    }

    public void setStateRouteTs(long stateRouteTS) {
        editor.putLong(STATE_ROUTE_TS, stateRouteTS);
        editor.commit();
    }

    public long getStateRouteTs() {
        return pref.getLong(STATE_ROUTE_TS, 0);
    }

    public void setPadlockAlert(int padlockAlert) {
        editor.putInt(PADLOCK_ALERT, padlockAlert);
        editor.commit();
    }

    public int getPadlockAlert() {
        return pref.getInt(PADLOCK_ALERT, 0);
    }

    public void setPadlockAlertTs(long padlockAlertTS) {
        editor.putLong(PADLOCK_ALERT_TS, padlockAlertTS);
        editor.commit();
    }

    public long getPadlockAlertTs() {
        return pref.getLong(PADLOCK_ALERT_TS, 0);
    }

    /**
     * This key, "tickets" and "last_ticket" are three separate keys; setTicket does not change the
     * text returned by getTickets.
     */
    public void setTicket(long ticket) {
        editor.putLong(TICKET, ticket);
        editor.commit();
    }

    public long getTicket() {
        return pref.getLong(TICKET, 0);
    }

    public void setDate(String date) {
        editor.putString(DATE, date);
        editor.commit();
    }

    public String getDate() {
        return pref.getString(DATE, "");
    }

    public void setNowUtc(long nowUtc) {
        editor.putLong(NOW_UTC, nowUtc);
        editor.commit();
    }

    public long getNowUtc() {
        // Returns the stored value or 0; it never reads the clock, unlike getLastTicket's default.
        return pref.getLong(NOW_UTC, 0);
    }

    public void setText(String text) {
        editor.putString(TEXT, text);
        editor.commit();
    }

    public String getText() {
        return pref.getString(TEXT, "");
    }

    public void setMotoName(String motoName) {
        editor.putString(MOTO_NAME, motoName);
        editor.commit();
    }

    public String getMotoName() {
        return pref.getString(MOTO_NAME, "");
    }

    /**
     * Stored as an int, not a boolean, and reads as 0 until set.
     */
    public void setIsPurchased (int isPurchased){
        editor.putInt(IS_PURCHASED, isPurchased);
        editor.commit();
    }

    public int getIsPurchased (){ return pref.getInt(IS_PURCHASED, 0); }

    public void setTermsAccept (boolean termsAccept){
        editor.putBoolean(TERMS_OK, termsAccept);
        editor.commit();
    }

    /**
     * Returns false until acceptance has been stored.
     */
    public boolean getTermsAccept () { return pref.getBoolean(TERMS_OK, false); }


    /**
     * A separate key from the three numbered Zen country codes and from the user country.
     */
    public void setCountryCode  (String code){
        editor.putString(COUNTRY_CODE, code);
        editor.commit();
    }

    public String getCountryCode (){ return pref.getString(COUNTRY_CODE, ""); }

}
