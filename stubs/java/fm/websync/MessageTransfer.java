// Stand-in for the messaging library's MessageTransfer, written from its callers: turns a batch of
// messages into the JSON array of an HTTP request and the reply's array back into messages.
package fm.websync;

import fm.HttpRequestArgs;
import fm.HttpResponseArgs;
import fm.SingleAction;

public abstract class MessageTransfer
{
	private static String _requestArgsKey = "fm.websync.messageTransfer.requestArgs";

	/**
	 * In this stub, send and sendAsync pass straight to the transfer, and the request-created and
	 * response-received callbacks set on MessageRequestArgs are never invoked; the library raises
	 * them around the send.
	 */
	public MessageResponseArgs send(MessageRequestArgs requestArgs) throws Exception
	{
		return sendMessages(requestArgs);
	}

	public void sendAsync(MessageRequestArgs requestArgs, SingleAction<MessageResponseArgs> callback) throws Exception
	{
		sendMessagesAsync(requestArgs, callback);
	}

	public abstract MessageResponseArgs sendMessages(MessageRequestArgs requestArgs) throws Exception;

	public abstract void sendMessagesAsync(MessageRequestArgs requestArgs, SingleAction<MessageResponseArgs> callback) throws Exception;

	public abstract void shutdown();

	protected HttpRequestArgs messageRequestArgsToHttpRequestArgs(MessageRequestArgs requestArgs)
	{
		HttpRequestArgs httpArgs = new HttpRequestArgs();
		httpArgs.setUrl(requestArgs.getUrl());
		httpArgs.setTimeout(requestArgs.getTimeout());
		httpArgs.setHeaders(requestArgs.getHeaders());
		httpArgs.setTextContent(Serializer.serializeMessageArray(requestArgs.getMessages()));
		httpArgs.setDynamicValue(_requestArgsKey, requestArgs);
		return httpArgs;
	}

	protected MessageResponseArgs httpResponseArgsToMessageResponseArgs(HttpResponseArgs httpArgs)
	{
		MessageResponseArgs responseArgs = new MessageResponseArgs();
		responseArgs.setRequestArgs((MessageRequestArgs)httpArgs.getRequestArgs().getDynamicValue(_requestArgsKey));
		try
		{
			if (httpArgs.getException() != null)
			{
				throw httpArgs.getException();
			}
			responseArgs.setMessages(Serializer.deserializeMessageArray(httpArgs.getTextContent()));
		}
		catch (Exception ex)
		{
			responseArgs.setException(ex);
		}
		return responseArgs;
	}
}
