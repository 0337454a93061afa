/*
 * Holds a reservation id and its URL, both Strings that stay null until set.
 */
package com.pelvano.student.bean;

public class Reservation
{
    String reservationId;
    String reservationUrl;

    public String getReservationUrl() {
        return reservationUrl;
    }

    public void setReservationUrl(String reservationUrl) {
        this.reservationUrl = reservationUrl;
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }
}
