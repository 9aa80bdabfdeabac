package unnamed;

/**
 * Encapsulates info about a bookmark.
 * 
 */
public final class Bookmark 
{	
	/**
	 * Creates an empty Bookmark.
	 */
	public Bookmark()
	{
		
	}

	/**
	 * Creates a Bookmark using the given values.
	 * 
	 * @param name		name of the bookmark.
	 * @param index		index of the bookmark.
	 * @param offset	offset of the bookmark.
	 * @param length	length of the bookmark.
	 * @param order		order of the bookmark.
	 */
	public Bookmark(String name, int index, int offset, int length, int order)
	{
		this.name = name;
		this.index = index;
		this.offset = offset;
		this.length = length;
		this.order = order;
	}
	
	/**
	 * Creates a Bookmark from a text representation
	 * of a Bookmark.
	 * 
	 * @param row	row containing dash-delimited fields.
	 */
	public Bookmark(String row)
	{
		String sub;
		// The four numbers take no sign, so the name ends at the fourth dash from the end and may
		// itself contain '-'.
		int nameEnd = row.length();
		for (int i = 0; i < 4; i++)
		{
			nameEnd = row.lastIndexOf('-', nameEnd - 1);
		}
		name = row.substring(0,nameEnd);
		sub = row.substring(nameEnd+1,row.length());
		// A missing dash makes indexOf return -1 and substring throw. Non-numeric text throws
		// NumberFormatException.
		index = Integer.parseInt(sub.substring( 0,sub.indexOf("-")));
		sub = sub.substring(sub.indexOf("-")+1, sub.length());
		offset =  Integer.parseInt(sub.substring(0,sub.indexOf("-")));
		sub = sub.substring(sub.indexOf("-")+1, sub.length());
		length =  Integer.parseInt(sub.substring(0,sub.indexOf("-")));
		sub = sub.substring(sub.indexOf("-")+1, sub.length());
		// Order takes the rest of the row.
		order = Integer.parseInt(sub.substring(0,sub.length()));
	}
	
	/**
	 * Gets the name of the bookmark.
	 * 
	 * @return name of the bookmark.
	 */
	public String getName() 
	{
		return name;
	}
	
	/**
	 * Sets the name of the bookmark.
	 * 
	 * @param name name to set.
	 */
	public void setName(String name) 
	{
		this.name = name;
	}
	
	/**
	 * Gets the index of this bookmark.
	 * 
	 * @return index of the bookmark.
	 */
	public int getIndex() 
	{
		return index;
	}
	
	/**
	 * Sets the index of this bookmark.
	 * 
	 * @param index index to set.
	 */
	public void setIndex(int index) 
	{
		this.index = index;
	}
	
	/**
	 * Gets the offset information of the bookmark.
	 * 
	 * @return offset of bookmark.
	 */
	public int getOffset() 
	{
		return offset;
	}
	
	/**
	 * Sets the offset information of the bookmark.
	 * 
	 * @param offset offset information to set.
	 */
	public void setOffset(int offset) 
	{
		this.offset = offset;
	}
	
	/**
	 * Gets the length information of the bookmark.
	 * 
	 * @return length of the bookmark.
	 */
	public int getLength() 
	{
		return length;
	}
	
	/**
	 * Sets the length information of the bookmark.
	 * 
	 * @param length length of the bookmark.
	 */
	public void setLength(int length) 
	{
		this.length = length;
	}
	
	/**
	 * Gets the order/position of the bookmark.
	 * 
	 * @return order of the bookmark.
	 */
	public int getOrder() 
	{
		return order;
	}
	
	/**
	 * The empty constructor leaves name null and every number 0.
	 */
	private String name;
	private int index;
	private int offset;
	private int length;
	private int order;
}
