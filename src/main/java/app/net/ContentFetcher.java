package app.net;

public abstract class ContentFetcher {

	/**
	 * Reads the raw content of an entity.
	 * It must be called after 'fetch'.
	 * @return the entity content as a String, or null if any error occurred.
	 */
	private static String readBody(HttpSession session) {
		return session.readEntityString();
	}

	/** 
	 * Fetches the content of an URL and returns it as a String.
	 * @param url the URL to fetch.
	 * @return the String content, or null if any error occurred.
	 */
	public static String fetchContent(String url){
		// The body is read before close, because close releases the entity. The result is null
		// after a non-200 status, a network error or a read error.
		HttpSession session = new HttpSession();
		session.fetch(url);
		String body = readBody(session);
		session.close();
		return body;
	}

}
