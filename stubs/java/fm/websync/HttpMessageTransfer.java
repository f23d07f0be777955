// Part of the messaging library stand-in: the HTTP message transfer that
// MessageTransferFactory hands out, sending through one HttpWebRequestTransfer.
package fm.websync;

import fm.HttpWebRequestTransfer;
import fm.SingleAction;

class HttpMessageTransfer extends MessageTransfer
{
	private HttpWebRequestTransfer _httpTransfer = new HttpWebRequestTransfer();

	@Override
	public MessageResponseArgs sendMessages(MessageRequestArgs requestArgs)
	{
		return httpResponseArgsToMessageResponseArgs(_httpTransfer.send(messageRequestArgsToHttpRequestArgs(requestArgs)));
	}

	@Override
	public void sendMessagesAsync(MessageRequestArgs requestArgs, SingleAction<MessageResponseArgs> callback)
	{
		_httpTransfer.sendAsync(messageRequestArgsToHttpRequestArgs(requestArgs), httpArgs -> callback.invoke(httpResponseArgsToMessageResponseArgs(httpArgs)));
	}

	@Override
	public void shutdown()
	{
		_httpTransfer.shutdown();
	}
}
