/*
 * Holds four string fields of a classified item: code, barcode, small image and classification
 * type. Each is set by the constructor and can be changed through its setter.
 */
package com.jaldetor.app.rfid.corner.logis.database.dto;

public class ClassifiedItemVO {
    /**
     * 상품코드
     */
    private String GOODS_CD;
    /**
     * 상품바코드
     */
    private String GOODS_TAG;
    /**
     * 상품 이미지(작은 버전)
     */
    private String IMG_S;
    /**
     * 상품 분류 타입
     */
    private String CLASSIFIED_TYPE;

    /**
     * There is no no-argument constructor, so all four values must be supplied at creation; none
     * is checked for null or empty.
     */
    public ClassifiedItemVO(String GOODS_CD, String GOODS_TAG, String IMG_S, String CLASSIFIED_TYPE) {
        this.GOODS_CD = GOODS_CD;
        this.GOODS_TAG = GOODS_TAG;
        this.IMG_S = IMG_S;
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

    public String getIMG_S() {
        return IMG_S;
    }

    public void setIMG_S(String IMG_S) {
        this.IMG_S = IMG_S;
    }

    public String getCLASSIFIED_TYPE() {
        return CLASSIFIED_TYPE;
    }

    public void setCLASSIFIED_TYPE(String CLASSIFIED_TYPE) {
        this.CLASSIFIED_TYPE = CLASSIFIED_TYPE;
    }

}
