/*
 * Parcelable description of one MediaStore item, so picker results can travel in Intent extras.
 * Identity is the id alone: equals and hashCode ignore name, path and type, so selection lookups
 * match items by id.
 */
package com.elmera.app.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video of the MediaStore; type is MediaStore's media type (1 image, 3 video).
 */
public class Media implements Parcelable
{
    private long id;
    private String name;
    private String path;
    private int type;

    public Media( long id, String name, String path, int type )
    {
        this.id = id;
        this.name = name;
        this.path = path;
        this.type = type;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (long, string, string, int);
     * changing one order without the other breaks unparceling.
     */
    protected Media( Parcel in )
    {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        type = in.readInt();
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public boolean equals( Object o )
    {
        return o instanceof Media && ( (Media) o ).id == id;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int the way Long.hashCode does, keeping it consistent with
        // equals on id.
        return (int) ( id ^ ( id >>> 32 ) );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeLong( id );
        dest.writeString( name );
        dest.writeString( path );
        dest.writeInt( type );
    }

    /**
     * Parcelable needs this factory to rebuild items, e.g. when getParcelableArrayListExtra reads
     * the picker result.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>()
    {
        @Override
        public Media createFromParcel( Parcel in )
        {
            return new Media( in );
        }

        @Override
        public Media[] newArray( int size )
        {
            return new Media[size];
        }
    };
}
