package cn.com.valtedor.util.model;

import java.io.Serializable;

/**
 * An id and its name, as the backend's lists give them; passed between screens as an extra.
 */
public class Value implements Serializable {
	/**
	 * Fixed, so a serialized extra still reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public Value(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
