/*
 * Wraps the hospital description returned by the server in a static nested class. The outer class
 * has no fields or methods of its own and serves only as a namespace. HospitalInfo has getters
 * only, so app code can read a parsed entry but not change it.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * Hospital information (1013); the reply is a list of HospitalInfo.
 */
public class G1013 {

    /**
     * Declared static so entries can be instantiated without an enclosing G1013 object.
     */
    public static class HospitalInfo {
        //医院名称
        private String HospitalName;

        //医院图标
        private String LogoPic;

        //医院等级, 从1开始
        private int HospitaLevel;

        //地址
        private String Address;

        //电话
        private String PhoneNumber;

        //主页
        private String HomePage;

        //交通指南
        private String TrafficGuide;

        //特色
        private String Feature;

        //简介
        private String Introduction;

        public String getHospitalName() {
            return HospitalName;
        }

        public String getLogoPic() {
            return LogoPic;
        }

        /**
         * The level is a primitive int, so an absent value reads as 0, which is below the lowest
         * real level of 1 noted on the field.
         */
        public int getHospitaLevel() {
            return HospitaLevel;
        }

        public String getAddress() {
            return Address;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public String getHomePage() {
            return HomePage;
        }

        public String getTrafficGuide() {
            return TrafficGuide;
        }

        public String getFeature() {
            return Feature;
        }

        public String getIntroduction() {
            return Introduction;
        }
    }
}
