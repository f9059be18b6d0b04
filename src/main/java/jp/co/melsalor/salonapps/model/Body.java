/*
 * Holds one body record: an int id, a date, a height and the V1, V2 and V3 values, all kept as
 * strings, plus a file name, two rotation integers and an optional in-memory Bitmap. Two
 * constructors fill everything except the bitmap, one with an id and one without, and setters
 * allow later changes.
 */
package jp.co.melsalor.salonapps.model;

import android.graphics.Bitmap;

public class Body {
    private int id;
    private String date;
    private String height;
    private String V1;
    private String V2;
    private String V3;
    private int rotate;
    private int degree_rotate;

    public void setID(int part_id) {
        this.id = part_id;
    }

    public int getID() {
        return this.id;
    }

    /**
     * name_file is filled from the constructors' path_file argument and by setnameFile, and is
     * read back through getnamFile.
     */
    private String name_file;
    /**
     * Neither constructor sets the bitmap, so it stays null until setbitmap is called; while it is
     * held here its pixels stay in memory for as long as this Body is reachable.
     */
    private Bitmap bitmap;
    public void setbitmap(Bitmap _bitmap) {
        this.bitmap = _bitmap;
    }

    public Bitmap getbitmap() {
        return this.bitmap;
    }

    public void setDate(String _date) {
        this.date = _date;
    }

    public String getDate() {
        return this.date;
    }

    public void setnameFile(String nameFile){
        this.name_file =nameFile;
    }

    public String getnamFile(){
        return this.name_file;
    }


    public Body(int id ,String date, String height, String V1, String V2, String V3,String path_file, int rotate,int degree_rotate ) {
        this.id = id;
        this.date =date;
        this.height=height;
        this.V1 =V1;
        this.V2 = V2;
        this.V3 = V3;
        this.name_file=path_file;
        this.rotate=rotate;
        this.degree_rotate=degree_rotate;
    }
    /**
     * Leaves id at its default of 0; use this form when the id is not yet known, and call setID
     * afterwards if one is needed.
     */
    public Body(String date ,String height, String V1, String V2, String V3,String path_file, int rotate,int degree_rotate ) {
        this.date=date;
        this.height=height;
        this.V1 =V1;
        this.V2 = V2;
        this.V3 = V3;
        this.name_file=path_file;
        this.rotate=rotate;
        this.degree_rotate=degree_rotate;
    }

    /**
     * Leaves every field at its default: null for the strings and the bitmap, and 0 for id, rotate
     * and degree_rotate.
     */
    public Body() {
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getV2() {
        return V2;
    }

    public void setV2(String v2) {
        V2 = v2;
    }

    public String getV3() {
        return V3;
    }

    public void setV3(String v3) {
        V3 = v3;
    }

    public String getV1() {
        return V1;
    }

    public void setV1(String v1) {
        V1 = v1;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public int getDegree_rotate() {
        return degree_rotate;
    }

    public void setDegree_rotate(int degree_rotate) {
        this.degree_rotate = degree_rotate;
    }
}
