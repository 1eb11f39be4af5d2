/*
 * Estimates when the sun crosses a point 6 degrees below the horizon for a given time and
 * location, using a low-precision solar-position series on days counted from a fixed epoch.
 * Results go into the mutable fields instead of being returned, so they are only meaningful after
 * calculateSunTimes has run, and each call overwrites them. A value of -1 in either time means no
 * crossing happens that day.
 */
package unnamed;

public final class SunTimes {
    public static SunTimes instance;
    public long sunsetMillis;
    public long sunriseMillis;
    public boolean isNight;

    public final void calculateSunTimes(long timeMillis, double latitude, double longitude) {
        // Days since 2000-01-01 12:00 UTC
        float days = (timeMillis - 946728000000L) / 8.64E07F;
        // Angles from here on are in radians, and days is fractional.
        float meanAnomaly = (0.01720197f * days) + 6.24006f;
        double anomaly = meanAnomaly;

        double center = Math.sin(anomaly) * 0.03341960161924362 + anomaly;
        double center2 = Math.sin(2.0f * meanAnomaly) * 0.00034906598739326 + center;
        double ecLong = Math.sin(meanAnomaly * 3.0f) * 5.236000106378924e-06 + center2 + 1.796593063 + Math.PI;

        double lngOffset = -longitude / 360.0;
        // Rounds to the nearest whole day at this longitude to find the solar noon that the
        // crossings are centred on.
        double transitDay = Math.round(days - 0.0009f - lngOffset) + 0.0009f + lngOffset;
        double transitCorrected = Math.sin(anomaly) * 0.0053 + transitDay;
        double solarTransit = Math.sin(2.0 * ecLong) * -0.0069 + transitCorrected;

        double declination = Math.asin(Math.sin(0.4092797040939331) * Math.sin(ecLong));
        double latRad = 0.01745329238474369 * latitude;
        // Cosine of the hour angle at which the sun is 6 degrees below the horizon
        double cosHourAngle = (Math.sin(-0.10471975803375244) - Math.sin(declination) * Math.sin(latRad))
                / (Math.cos(declination) * Math.cos(latRad));

        // A cosine of at least 1 means the sun never rises to the threshold, so the whole day
        // counts as night; a cosine of at most -1 means it never sinks below it, so the whole day
        // counts as day.
        if (cosHourAngle >= 1.0) {
            this.isNight = true;
            this.sunsetMillis = -1L;
            this.sunriseMillis = -1L;
        } else if (cosHourAngle <= -1.0) {
            this.isNight = false;
            this.sunsetMillis = -1L;
            this.sunriseMillis = -1L;
        } else {
            // Converts the hour angle into a fraction of a day: a cosine of 0 gives π/2 / 2π =
            // 0.25, which puts the two times 6 hours before and after transit.
            double angle = (float) (Math.acos(cosHourAngle) / 6.283185307179586);
            this.sunsetMillis = Math.round((solarTransit + angle) * 8.64E07) + 946728000000L;
            this.sunriseMillis = Math.round((solarTransit - angle) * 8.64E07) + 946728000000L;

            // Only a time strictly between the two crossings counts as day; a time equal to either
            // bound counts as night.
            if (this.sunriseMillis < timeMillis && this.sunsetMillis > timeMillis) {
                this.isNight = false;
            } else {
                this.isNight = true;
            }
        }
    }
}
