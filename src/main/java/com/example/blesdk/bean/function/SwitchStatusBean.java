/*
 * Holds one on/off flag per notification source: phone calls, SMS, email, calendar, a long list of
 * messaging and social apps, and the flags isOther, isAll and isMax. Each flag is a boolean that
 * starts false. Every flag has an isX getter and a setX setter that only read or write that one
 * field, and no method links one flag to another or checks a combination. This class does not
 * implement Parcelable, so unlike the neighbouring beans it cannot be written to a Parcel.
 * toString renders part of the state as text.
 */
package com.example.blesdk.bean.function;

/**
 * Notification switch states for phone calls, SMS and individual apps.
 */
public class SwitchStatusBean {
    /**
     * Every field is a primitive boolean, so a new bean reports every source switched off until
     * setters run.
     */
    private boolean isPhoneCall;
    private boolean isSms;
    private boolean isQQ;
    private boolean isWeChat;
    private boolean isWhatsApp;
    private boolean isMessenger;
    private boolean isTwitter;
    private boolean isLinkedin;
    private boolean isInstagram;
    private boolean isFacebook;
    private boolean isLine;
    private boolean isWeWork;
    private boolean isDingDing;
    private boolean isEmail;
    private boolean isCalendar;
    private boolean isViber;
    private boolean isSkype;
    private boolean isKakaoTalk;
    private boolean isTumblr;
    private boolean isSnapchat;
    private boolean isYoutube;
    private boolean isPinterset;
    private boolean isTiktok;
    private boolean isGmail;
    /**
     * isOther is an independent flag; setting it changes none of the named sources.
     */
    private boolean isOther;
    private boolean isWeibo;
    private boolean isBand;
    private boolean isTelegram;
    private boolean isNaverCafe;
    private boolean isBetween;
    private boolean isNetFlix;
    /**
     * setAll writes only this field; the individual flags keep their own values whatever it holds.
     */
    private boolean isAll;
    /**
     * isMax is likewise an ordinary flag with no tie to the others in this class.
     */
    private boolean isMax;
    private boolean isVk;

    /**
     * Each getter returns its field directly; there is no derived or combined state to compute.
     */
    public boolean isPhoneCall() {
        return isPhoneCall;
    }

    /**
     * Setter names drop the is prefix, the usual JavaBeans form for a boolean property, so
     * setPhoneCall pairs with isPhoneCall.
     */
    public void setPhoneCall(boolean phoneCall) {
        isPhoneCall = phoneCall;
    }

    public boolean isSms() {
        return isSms;
    }

    public void setSms(boolean sms) {
        isSms = sms;
    }

    public boolean isQQ() {
        return isQQ;
    }

    public void setQQ(boolean QQ) {
        isQQ = QQ;
    }

    public boolean isWeChat() {
        return isWeChat;
    }

    public void setWeChat(boolean weChat) {
        isWeChat = weChat;
    }

    public boolean isWhatsApp() {
        return isWhatsApp;
    }

    public void setWhatsApp(boolean whatsApp) {
        isWhatsApp = whatsApp;
    }

    public boolean isMessenger() {
        return isMessenger;
    }

    public void setMessenger(boolean messenger) {
        isMessenger = messenger;
    }

    public boolean isTwitter() {
        return isTwitter;
    }

    public void setTwitter(boolean twitter) {
        isTwitter = twitter;
    }

    public boolean isLinkedin() {
        return isLinkedin;
    }

    public void setLinkedin(boolean linkedin) {
        isLinkedin = linkedin;
    }

    public boolean isInstagram() {
        return isInstagram;
    }

    public void setInstagram(boolean instagram) {
        isInstagram = instagram;
    }

    public boolean isFacebook() {
        return isFacebook;
    }

    public void setFacebook(boolean facebook) {
        isFacebook = facebook;
    }

    public boolean isLine() {
        return isLine;
    }

    public void setLine(boolean line) {
        isLine = line;
    }

    public boolean isWeWork() {
        return isWeWork;
    }

    public void setWeWork(boolean weWork) {
        isWeWork = weWork;
    }

    public boolean isDingDing() {
        return isDingDing;
    }

    public void setDingDing(boolean dingDing) {
        isDingDing = dingDing;
    }

    public boolean isEmail() {
        return isEmail;
    }

    public void setEmail(boolean email) {
        isEmail = email;
    }

    public boolean isCalendar() {
        return isCalendar;
    }

    public void setCalendar(boolean calendar) {
        isCalendar = calendar;
    }

    public boolean isViber() {
        return isViber;
    }

    public void setViber(boolean viber) {
        isViber = viber;
    }

    public boolean isSkype() {
        return isSkype;
    }

    public void setSkype(boolean skype) {
        isSkype = skype;
    }

    public boolean isKakaoTalk() {
        return isKakaoTalk;
    }

    public void setKakaoTalk(boolean kakaoTalk) {
        isKakaoTalk = kakaoTalk;
    }

    public boolean isTumblr() {
        return isTumblr;
    }

    public void setTumblr(boolean tumblr) {
        isTumblr = tumblr;
    }

    public boolean isSnapchat() {
        return isSnapchat;
    }

    public void setSnapchat(boolean snapchat) {
        isSnapchat = snapchat;
    }

    public boolean isYoutube() {
        return isYoutube;
    }

    public void setYoutube(boolean youtube) {
        isYoutube = youtube;
    }

    /**
     * The spelling Pinterset is part of the getter and setter names, so callers must use it as
     * written.
     */
    public boolean isPinterset() {
        return isPinterset;
    }

    public void setPinterset(boolean pinterset) {
        isPinterset = pinterset;
    }

    public boolean isTiktok() {
        return isTiktok;
    }

    public void setTiktok(boolean tiktok) {
        isTiktok = tiktok;
    }

    public boolean isGmail() {
        return isGmail;
    }

    public void setGmail(boolean gmail) {
        isGmail = gmail;
    }

    public boolean isOther() {
        return isOther;
    }

    public void setOther(boolean other) {
        isOther = other;
    }

    public boolean isWeibo() {
        return isWeibo;
    }

    public void setWeibo(boolean weibo) {
        isWeibo = weibo;
    }

    public boolean isBand() {
        return isBand;
    }

    public void setBand(boolean band) {
        isBand = band;
    }

    public boolean isTelegram() {
        return isTelegram;
    }

    public void setTelegram(boolean telegram) {
        isTelegram = telegram;
    }

    public boolean isBetween() {
        return isBetween;
    }

    public void setBetween(boolean between) {
        isBetween = between;
    }

    public boolean isNaverCafe() {
        return isNaverCafe;
    }

    public void setNaverCafe(boolean naverCafe) {
        isNaverCafe = naverCafe;
    }

    public boolean isNetFlix() {
        return isNetFlix;
    }

    public void setNetFlix(boolean netFlix) {
        isNetFlix = netFlix;
    }

    public boolean isAll() {
        return isAll;
    }

    public void setAll(boolean all) {
        isAll = all;
    }

    public boolean isMax() {
        return isMax;
    }

    public void setMax(boolean max) {
        isMax = max;
    }

    public boolean isVk() {
        return isVk;
    }

    public void setVk(boolean vk) {
        isVk = vk;
    }

    @Override
    public String toString() {
        // The text covers isPhoneCall through isOther in field order. Two labels differ from the
        // field names, eMail for isEmail and isKakatalk for isKakaoTalk, so searches in logged
        // output must use those labels.
        return "SwitchStatusBean{" +
                "isPhoneCall=" + isPhoneCall +
                ", isSms=" + isSms +
                ", isQQ=" + isQQ +
                ", isWeChat=" + isWeChat +
                ", isWhatsApp=" + isWhatsApp +
                ", isMessenger=" + isMessenger +
                ", isTwitter=" + isTwitter +
                ", isLinkedin=" + isLinkedin +
                ", isInstagram=" + isInstagram +
                ", isFacebook=" + isFacebook +
                ", isLine=" + isLine +
                ", isWeWork=" + isWeWork +
                ", isDingDing=" + isDingDing +
                ", eMail=" + isEmail +
                ", isCalendar=" + isCalendar +
                ", isViber=" + isViber +
                ", isSkype=" + isSkype +
                ", isKakatalk=" + isKakaoTalk +
                ", isTumblr=" + isTumblr +
                ", isSnapchat=" + isSnapchat +
                ", isYoutube=" + isYoutube +
                ", isPinterset=" + isPinterset +
                ", isTiktok=" + isTiktok +
                ", isGmail=" + isGmail +
                ", isOther=" + isOther +
                '}';
    }
}
