/*
 * Reads one serialized object from a file and returns it only if it is a LocalBook; a wrong type,
 * a missing file or any read error gives null.
 */
package com.prinotix.jcztc.util;

import com.prinotix.jcztc.model.LocalBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class BookUtil {

	public static LocalBook readBookFromFile(File filePath) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
					filePath));
			Object object = ois.readObject();
			ois.close();
			if (object instanceof LocalBook)
				return (LocalBook) object;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
