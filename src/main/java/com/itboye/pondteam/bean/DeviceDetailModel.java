package com.itboye.pondteam.bean;

import java.io.Serializable;

/**
 * One device's state as the device-detail request answers it (Gson; JSON names = field names).
 * Temperatures are in tenths of a degree; period lists are JSON text of {@link TimePeriod}.
 */
public class DeviceDetailModel implements Serializable {

    private String id;
    private String did;
    private String device_nickname;
    /** "0" = online. */
    private String is_disconnect;
    private String ver;
    /** Light/pump period JSON, null or empty when none is stored. */
    private String per;
    /** Current temperature, tenths of °C. */
    private String t;
    private int m;
    private int sw;
    private int dev_lock;
    /** Bit 0 dynamic tips, bit 1 alarm. */
    private int push_cfg;
    /** Used hours. */
    private int wh;
    /** Interval minutes. */
    private int sw_cyc;
    /** Set temperature, tenths of °C. */
    private int cfg_t;
    /** JSON with temp_switch/temp_on, temp_h, temp_l. */
    private String extra;
    /** Watering cycle days. */
    private int cd;
    /** Watering week mask, bit 0 Monday … bit 6 Sunday. */
    private int ww;
    /** Watering period JSON. */
    private String w_per = "";
    /** Seconds to the next feed, -1 or less = none. */
    private int fcd;
    /** Manual feeding 0/1. */
    private int ws;
    /** Single feed duration. */
    private int fc;
    /** Feeding plan JSON. */
    private String fp;
    /** Throw distance, percent. */
    private int v;

    public DeviceDetailModel() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }

    public String getDevice_nickname() { return device_nickname; }
    public void setDevice_nickname(String device_nickname) { this.device_nickname = device_nickname; }

    public String getIs_disconnect() { return is_disconnect; }
    public void setIs_disconnect(String is_disconnect) { this.is_disconnect = is_disconnect; }

    public String getVer() { return ver; }
    public void setVer(String ver) { this.ver = ver; }

    public String getPer() { return per; }
    public void setPer(String per) { this.per = per; }

    public String getT() { return t; }
    public void setT(String t) { this.t = t; }

    public int getM() { return m; }
    public void setM(int m) { this.m = m; }

    public int getSw() { return sw; }
    public void setSw(int sw) { this.sw = sw; }

    public int getDev_lock() { return dev_lock; }
    public void setDev_lock(int dev_lock) { this.dev_lock = dev_lock; }

    public int getPush_cfg() { return push_cfg; }
    public void setPush_cfg(int push_cfg) { this.push_cfg = push_cfg; }

    public int getWh() { return wh; }
    public void setWh(int wh) { this.wh = wh; }

    public int getSw_cyc() { return sw_cyc; }
    public void setSw_cyc(int sw_cyc) { this.sw_cyc = sw_cyc; }

    public int getCfg_t() { return cfg_t; }
    public void setCfg_t(int cfg_t) { this.cfg_t = cfg_t; }

    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }

    public int getCd() { return cd; }
    public void setCd(int cd) { this.cd = cd; }

    public int getWw() { return ww; }
    public void setWw(int ww) { this.ww = ww; }

    public String getW_per() { return w_per; }
    public void setW_per(String w_per) { this.w_per = w_per; }

    public int getFcd() { return fcd; }
    public void setFcd(int fcd) { this.fcd = fcd; }

    public int getWs() { return ws; }
    public void setWs(int ws) { this.ws = ws; }

    public int getFc() { return fc; }
    public void setFc(int fc) { this.fc = fc; }

    public String getFp() { return fp; }
    public void setFp(String fp) { this.fp = fp; }

    public int getV() { return v; }
    public void setV(int v) { this.v = v; }

    /**
     * One period of a device. One class serves three JSON shapes: light periods
     * {h0,m0,h1,m1,en}, pump periods {st,et,m,en} (times "HHmm" UTC) and watering periods
     * {h,m,d0,d1,en}. Hours are UTC.
     */
    public static class TimePeriod {
        private int h0;
        private int m0;
        private int h1;
        private int m1;
        private String st;
        private String et;
        private int m;
        private int h;
        private int d0;
        private int d1;
        private int en;

        public TimePeriod() {
        }

        public TimePeriod(String st, String et, int m, int en) {
            this.st = st;
            this.et = et;
            this.m = m;
            this.en = en;
        }

        public int getH0() { return h0; }
        public void setH0(int h0) { this.h0 = h0; }

        public int getM0() { return m0; }
        public void setM0(int m0) { this.m0 = m0; }

        public int getH1() { return h1; }
        public void setH1(int h1) { this.h1 = h1; }

        public int getM1() { return m1; }
        public void setM1(int m1) { this.m1 = m1; }

        public String getSt() { return st; }
        public void setSt(String st) { this.st = st; }

        public String getEt() { return et; }
        public void setEt(String et) { this.et = et; }

        public int getM() { return m; }
        public void setM(int m) { this.m = m; }

        public int getH() { return h; }
        public void setH(int h) { this.h = h; }

        public int getD0() { return d0; }
        public void setD0(int d0) { this.d0 = d0; }

        public int getD1() { return d1; }
        public void setD1(int d1) { this.d1 = d1; }

        public int getEn() { return en; }
        public void setEn(int en) { this.en = en; }
    }
}
