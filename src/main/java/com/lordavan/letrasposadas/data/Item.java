package com.lordavan.letrasposadas.data;

/**
 * One song: its title, its lyrics and the drawable shown with it. Gson carries it from the list
 * to ItemActivity.
 */
public class Item {

    private int id;
    private String title;
    private String content;
    private int idImage;

    public Item(int id, String title, String content, int idImage) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.idImage = idImage;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getIdImage() {
        return idImage;
    }
}
