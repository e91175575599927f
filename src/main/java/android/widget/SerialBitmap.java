/*
 * Lets a Bitmap go through Java serialization by writing it out as PNG bytes and decoding those
 * bytes back into a Bitmap on read.
 */
package android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerialBitmap implements Serializable
{
	private static final long serialVersionUID = 1L;
	public Bitmap bitmap;

	public SerialBitmap(Bitmap aBitmap)
	{
		bitmap = aBitmap;
	}

	private void writeObject(ObjectOutputStream o) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 0 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
		byte[] buffer = baos.toByteArray();
		o.write(buffer, 0, buffer.length);
	}

	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		// No length is written on the write side, so every byte left in the stream is taken as
		// image data.
		while((nRead = in.read()) != -1)
		{
			buffer.write(nRead);
		}
		byte[] image = buffer.toByteArray();
		bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
	}
}
