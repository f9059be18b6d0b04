/*
 * Holds one place's details as a mutable bean: name, image, postcode, address, latitude and
 * longtitude, business hours, regular holiday, access method, seat number, parking, phone,
 * responsible person and a free title and content pair. It is filled through setters after the
 * empty constructor, and it declares Parcelable, overriding describeContents and writeToParcel.
 */
package jp.co.melsalor.salonapps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Cat implements Parcelable {
    private int id;
    private String name;
    private String image;
    private String postcode;
    private String address;
    /**
     * latitude and longtitude are primitive doubles, so an unset Cat reports 0.0 for both rather
     * than null, and a caller cannot tell an unset coordinate from a real 0.0.
     */
    private double latitude;
    private double longtitude;

    private String bussiness_hour;
    private String regular_holiday;
    private String access_method;
    private String seat_number;
    private String parking;
    private String phone;
    private String responsible_person;
    private String other_title;
    private String other_content;

    public int getId() {
        return id;
    }

    public void setId(int _id) {
        this.id = _id;
    }

    public void setName(String _name) {
        this.name = _name;
    }

    public String getName() {
        return this.name;
    }

    public void setImage(String _image) {
        this.image = _image;
    }

    public String getImage() {
        return this.image;
    }

    /**
     * Some accessor names differ from their fields: setPostCode and getPostCode use postcode, the
     * RegularHoliday pair uses regular_holiday, the AccessMethod pair uses access_method, the
     * SeatNumber pair uses seat_number, and setReponsiblePerson and getReponsiblePerson use
     * responsible_person.
     */
    public void setPostCode(String _post) {
        this.postcode = _post;
    }

    public String getPostCode() {
        return this.postcode;
    }

    public void setAddress(String _address) {
        this.address = _address;
    }

    public String getAddress() {
        return this.address;
    }

    public void setLatitude(double _Latitude) {
        this.latitude = _Latitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLongtitude(double _longtitude) {
        this.longtitude = _longtitude;
    }

    public double getLongtitude() {
        return this.longtitude;
    }

    public void setBussiness_hour(String _Bussiness_hour) {
        this.bussiness_hour = _Bussiness_hour;
    }

    public String getBussiness_hour() {
        return this.bussiness_hour;
    }

    public void setRegularHoliday(String _regular_holiday) {
        this.regular_holiday = _regular_holiday;
    }

    public String getRegularHoliday() {
        return this.regular_holiday;
    }

    public void setAccessMethod(String _access_method) {
        this.access_method = _access_method;
    }

    public String getAccessMethod() {
        return this.access_method;
    }

    public void setSeatNumber(String _seat_number) {
        this.seat_number = _seat_number;
    }

    public String getSeatNumber() {
        return this.seat_number;
    }

    public void setParking(String _parking) {
        this.parking = _parking;
    }

    public String getParking() {
        return this.parking;
    }

    public void setPhone(String _phone_number) {
        this.phone = _phone_number;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setReponsiblePerson(String _Responsible_person) {
        this.responsible_person = _Responsible_person;
    }

    public String getReponsiblePerson() {
        return this.responsible_person;
    }

    public void setOtherTitle(String _other_title) {
        this.other_title = _other_title;
    }

    public String getOtherTitle() {
        return this.other_title;
    }

    public void setOtherContent(String _other_content) {
        this.other_content = _other_content;
    }

    public String getOtherContent() {
        return this.other_content;
    }

    /**
     * Sets nothing, so every string stays null and both coordinates stay 0.0 until the matching
     * setters run.
     */
    public Cat() {

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only content flag this
     * method can report.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
