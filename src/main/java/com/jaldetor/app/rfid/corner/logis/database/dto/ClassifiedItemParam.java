/*
 * Holds one classified goods record as mutable string fields, with a getter and setter for each.
 * The constructor fills six of the nine fields, and the location, creation time and picking time
 * stay null until their setters are called.
 */
package com.jaldetor.app.rfid.corner.logis.database.dto;

public class ClassifiedItemParam {
    /**
     * 상품코드
     */
    private String GOODS_CD;
    /**
     * 상품바코드
     */
    private String GOODS_TAG;
    /**
     * 상품번호
     */
    private String GOODS_NO;
    /**
     * 상품 이미지(작은 버전)
     */
    private String IMG_S;
    /**
     * 상품 브랜드명
     */
    private String BRAND_NM;
    /**
     * 상품 이동된 위치
     */
    private String LOCATION;
    /**
     * 상품 분류 타입
     */
    private String CLASSIFIED_TYPE;
    /**
     * 생성 날짜
     */
    private String CREATE_TIME;
    /**
     * 피킹 시간
     */
    private String PICKING_TIME;

    /**
     * Stores each value exactly as given, with no null or empty check. LOCATION, CREATE_TIME and
     * PICKING_TIME are not parameters here, so a caller that needs them must set them afterwards.
     */
    public ClassifiedItemParam(String GOODS_CD, String GOODS_TAG, String GOODS_NO, String IMG_S, String BRAND_NM, String CLASSIFIED_TYPE) {
        this.GOODS_CD = GOODS_CD;
        this.GOODS_TAG = GOODS_TAG;
        this.GOODS_NO = GOODS_NO;
        this.IMG_S = IMG_S;
        this.BRAND_NM = BRAND_NM;
        this.CLASSIFIED_TYPE = CLASSIFIED_TYPE;
    }

    public String getGOODS_CD() {
        return GOODS_CD;
    }

    public void setGOODS_CD(String GOODS_CD) {
        this.GOODS_CD = GOODS_CD;
    }

    public String getGOODS_TAG() {
        return GOODS_TAG;
    }

    public void setGOODS_TAG(String GOODS_TAG) {
        this.GOODS_TAG = GOODS_TAG;
    }

    public String getGOODS_NO() {
        return GOODS_NO;
    }

    public void setGOODS_NO(String GOODS_NO) {
        this.GOODS_NO = GOODS_NO;
    }

    public String getIMG_S() {
        return IMG_S;
    }

    public void setIMG_S(String IMG_S) {
        this.IMG_S = IMG_S;
    }

    public String getBRAND_NM() {
        return BRAND_NM;
    }

    public void setBRAND_NM(String BRAND_NM) {
        this.BRAND_NM = BRAND_NM;
    }

    public String getLOCATION() {
        return LOCATION;
    }

    /**
     * The location is the only place-related value in the record, and nothing in this class
     * assigns it except this setter.
     */
    public void setLOCATION(String LOCATION) {
        this.LOCATION = LOCATION;
    }

    public String getCLASSIFIED_TYPE() {
        return CLASSIFIED_TYPE;
    }

    public void setCLASSIFIED_TYPE(String CLASSIFIED_TYPE) {
        this.CLASSIFIED_TYPE = CLASSIFIED_TYPE;
    }

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    /**
     * Times are kept as plain strings, so their format is whatever the caller passes in; nothing
     * here parses or validates them.
     */
    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }

    public String getPICKING_TIME() {
        return PICKING_TIME;
    }

    public void setPICKING_TIME(String PICKING_TIME) {
        this.PICKING_TIME = PICKING_TIME;
    }

}
