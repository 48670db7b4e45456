/*
 * Holds one header and data pair. Its text form "header,data" is what Client sends and parses. Its
 * byte forms use Java serialization, and readMessage limits which classes may be read back.
 */
package ixlalin.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;

public class Message implements Serializable{
	private static final long	serialVersionUID	= 1L;
	String header;
	String data;
	
	public Message(String header, String data) {
		this.header = header;
		this.data = data;
	}
	
	/**
	 * Returns the data string as stored, without any decoding.
	 */
	public Object decodeMessage() {
		return data;
	}

	public byte[] toByteArray() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ObjectOutputStream objOut = new ObjectOutputStream(out);
				objOut.writeObject(this);
				objOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return out.toByteArray();
	}
	
	
	
	public static byte[] objectToByteArray(Object obj) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ObjectOutputStream objOut = new ObjectOutputStream(out);
			objOut.writeObject(obj);
			objOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
	
	/**
	 * Only the first length bytes are copied, so a larger receive buffer can be passed; a length
	 * beyond bytes.length makes arraycopy throw.
	 */
	public static Message fromBytesToMessage(byte[] bytes, int length) throws Exception{
		byte[] realPacket = new byte[length];
		System.arraycopy(bytes, 0, realPacket, 0, length);
		ByteArrayInputStream bais = new ByteArrayInputStream(realPacket);
		return readMessage(bais);
	}
	
	private static Message readMessage(ByteArrayInputStream inBytes) throws Exception {
		// Only Message and String descriptors resolve; any other class, and every proxy class,
		// raises InvalidClassException before an object is built.
		ObjectInputStream objInStream = new ObjectInputStream(inBytes) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(Message.class.getName()) && !name.equals(String.class.getName())) {
					throw new InvalidClassException(name, "unexpected class in message");
				}
				return super.resolveClass(desc);
			}
			
			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("proxy", "unexpected class in message");
			}
		};
		// The stream is closed in finally even when the read or the cast fails.
		try {
			return (Message)objInStream.readObject();
		} finally {
			objInStream.close();
		}
	}
	
	public static Object loadObjectFromByteArray(ByteArrayInputStream inBytes) throws Exception {
		ObjectInputStream objInStream = new ObjectInputStream(inBytes);
		return objInStream.readObject();
	}

	
	/**
	 * Only the first two comma-separated tokens are kept, so "Scored,Blue" gives header Scored and
	 * data Blue; anything after a second comma is lost. A line without a comma yields null data,
	 * and StringTokenizer skips empty tokens, so ",x" yields header x.
	 */
	public static Message fromStringToMessage(String message) {
		StringTokenizer st = new StringTokenizer(message, ",");
		String head = null, body = null;
		try {
			head = st.nextToken();
			body = st.nextToken();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new Message(head, body);
	}
	
	@Override
	public String toString() {
		// This produces the same form that fromStringToMessage parses, which round-trips only when
		// data holds no comma.
		return header+","+data;
	}
}
