package com.lorvonix.whjkdatareceive.domain.resistivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the settings for one resistivity test: numeric settings, two byte flags and three text
 * fields. New objects start at zero for every number and flag and at "" for every text field. The
 * text setters reject null, so `getMachineId`, `getProjectName` and `getWellNum` never return
 * null. Values are not checked for range or sign, so a zero or negative setting is stored as
 * given. Nothing here runs in a fixed order: each setter changes only its own field.
 */
public final class ResistivityParam {


        /**
         * Starts at 0 like every other number here. Before a setter runs, a zero reading cannot be
         * told apart from a value that was never set.
         */
        private float deviceK;
        private float electDist;
        /**
         * Starts as an empty string instead of null, so callers can join or print it without a
         * null check.
         */
        private String machineId = "";
        /**
         * Stored as a raw byte with no check. Any value from -128 to 127 is kept as given.
         */
        private byte measDirec;
        private String projectName = "";
        private float sampDist;
        /**
         * A plain `int`, so any value, including zero or a negative one, is kept unchanged.
         */
        private int testTime;
        private byte testType;
        private float wellDepth;
        private String wellNum = "";

        public final float getDeviceK() {
            return this.deviceK;
        }

        public final float getElectDist() {
            return this.electDist;
        }

        public final String getMachineId() {
            return this.machineId;
        }

        public final byte getMeasDirec() {
            return this.measDirec;
        }

        public final String getProjectName() {
            return this.projectName;
        }

        public final float getSampDist() {
            return this.sampDist;
        }

        public final int getTestTime() {
            return this.testTime;
        }

        public final byte getTestType() {
            return this.testType;
        }

        public final float getWellDepth() {
            return this.wellDepth;
        }

        public final String getWellNum() {
            return this.wellNum;
        }

        public final void setDeviceK(float deviceK) {
            this.deviceK = deviceK;
        }

        public final void setElectDist(float electDist) {
            this.electDist = electDist;
        }

        /**
         * Null is rejected with an exception, so the empty-string default is replaced only by real
         * text.
         */
        public final void setMachineId(String machineId) {
            Intrinsics.checkParameterIsNotNull(machineId, "<set-?>");
            this.machineId = machineId;
        }

        public final void setMeasDirec(byte measDirec) {
            this.measDirec = measDirec;
        }

        /**
         * Rejects null in the same way as `setMachineId`, so the project name is always a string.
         */
        public final void setProjectName(String projectName) {
            Intrinsics.checkParameterIsNotNull(projectName, "<set-?>");
            this.projectName = projectName;
        }

        public final void setSampDist(float sampDist) {
            this.sampDist = sampDist;
        }

        public final void setTestTime(int testTime) {
            this.testTime = testTime;
        }

        public final void setTestType(byte testType) {
            this.testType = testType;
        }

        public final void setWellDepth(float wellDepth) {
            this.wellDepth = wellDepth;
        }

        /**
         * Rejects null in the same way, so all three text fields stay non-null from creation
         * onward.
         */
        public final void setWellNum(String wellNum) {
            Intrinsics.checkParameterIsNotNull(wellNum, "<set-?>");
            this.wellNum = wellNum;
        }

}
