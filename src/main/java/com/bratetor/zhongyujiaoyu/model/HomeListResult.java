/*
 * Gson target for a doctor's weekly home-visit timetable.
 */
package com.bratetor.zhongyujiaoyu.model;

/**
 * 医生一周的上门时间表：每天分上午、下午、晚上，没有安排的时段为 null
 */
public class HomeListResult {
    /**
     * Field names match lowercase JSON keys, so Gson fills them by name; a day missing from the
     * JSON is null.
     */
    private Day monday;
    private Day tuesday;
    private Day wednesday;
    private Day thursday;
    private Day friday;
    private Day saturday;
    private Day sunday;

    public Day getMonday() {
        return monday;
    }

    public Day getTuesday() {
        return tuesday;
    }

    public Day getWednesday() {
        return wednesday;
    }

    public Day getThursday() {
        return thursday;
    }

    public Day getFriday() {
        return friday;
    }

    public Day getSaturday() {
        return saturday;
    }

    public Day getSunday() {
        return sunday;
    }

    /**
     * 一天的三个时段，值为时间说明，如 "08:00-12:00"
     */
    public static class Day {
        /**
         * Each period is text; a period missing from the JSON is null.
         */
        private String morning;
        private String afternoon;
        private String night;

        public String getMorning() {
            return morning;
        }

        public String getAfternoon() {
            return afternoon;
        }

        public String getNight() {
            return night;
        }
    }
}
