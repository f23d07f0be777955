package fm.websync.subscribers;

import fm.AsyncException;
import fm.Guid;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.SubscribeReceiveArgs;

import java.util.HashMap;

/**
 * Dispatches subscriber change notifications to optional subscribe and unsubscribe callbacks,
 * passing along shared dynamic properties.
 */
class SubscriberChangeCallbacks
{
    private HashMap<String, Object> getDynamicProperties()
    {
        return _dynamicProperties;
    }

    private HashMap<String, Object> _dynamicProperties;

    private SingleAction<ClientSubscribeArgs> getOnClientSubscribe()
    {
        return _onClientSubscribe;
    }

    private SingleAction<ClientSubscribeArgs> _onClientSubscribe;

    private SingleAction<ClientUnsubscribeArgs> getOnClientUnsubscribe()
    {
        return _onClientUnsubscribe;
    }

    private SingleAction<ClientUnsubscribeArgs> _onClientUnsubscribe;

    /**
     * Handles one message from a subscribers channel by turning its JSON into a change and raising
     * the matching callback.
     */
    public void onReceive(SubscribeReceiveArgs args) throws Exception {
        SubscriberChange change = Serializer.deserializeSubscriberChange(args.getDataJson());

        // If the client has an Id and it is the same as the change, we have nothing to do.
        // This is probably a client create and we are just hearing about our own subscribe.
        Guid changedClientId = change.getClient().getClientId();
        // Null-safe id comparison: only changes about some other client go on, and two null ids
        // count as equal and are skipped.
        if (changedClientId == null ? changedClientId != (args.getClient().getClientId()) : !changedClientId.equals(args.getClient().getClientId()))
        {
            // Check for an action
            if (change.getType() == null ? change.getType() == SubscriberChangeType.Subscribe : change.getType().equals(SubscriberChangeType.Subscribe))
            {
                // Look for a callback
                SingleAction<ClientSubscribeArgs> callback = getOnClientSubscribe();
                // With no callback set, the change is dropped.
                if (callback != null)
                {
                    // Create our arguments
                    final ClientSubscribeArgs callbackArgs = new ClientSubscribeArgs(args.getChannel().substring(StringExtensions.getLength("/fm/subscribers")), change.getClient());
                    // The channel loses its "/fm/subscribers" prefix, so "/fm/subscribers/chat"
                    // becomes "/chat"; a channel shorter than the prefix would throw.
                    callbackArgs.setTimestamp(args.getTimestamp());
                    // The receiving client is set here, while the changed client goes in through
                    // the constructor.
                    callbackArgs.setClient(args.getClient());
                    callbackArgs.setDynamicProperties(getDynamicProperties());

                    // Copy over any extensions
                    callbackArgs.copyExtensions(args);

                    // Call the event and catch any exception.

                        // Invoke our event
                        try
                        {
                            // Callback failures are caught so one bad handler cannot break message
                            // receipt.
                            callback.invoke(callbackArgs);
                        }
                        catch (final Exception ex)
                        {
                            // We have unhandled exception being raised, see if we can raise it on the client.
                            if (!args.getClient().raiseUnhandledException(ex))
                            {
                                // Only when the client does not take the exception is it rethrown
                                // asynchronously, tagged with its source.
                                AsyncException.asyncThrow(ex, "Client -> Subscribe -> OnClientSubscribe");
                            }
                        }
                }    
            }
            else
            {
                // Look for a callback
                SingleAction<ClientUnsubscribeArgs> callback = getOnClientUnsubscribe();
                // Any change type other than Subscribe, null included, is treated as an
                // unsubscribe.
                if (callback != null)
                {
                    // Create our arguments
                    final ClientUnsubscribeArgs callbackArgs = new ClientUnsubscribeArgs(args.getChannel().substring(StringExtensions.getLength("/fm/subscribers")), change.getClient());
                    callbackArgs.setTimestamp(args.getTimestamp());
                    callbackArgs.setClient(args.getClient());
                    callbackArgs.setDynamicProperties(getDynamicProperties());

                    // Copy over any extensions
                    callbackArgs.copyExtensions(args);

                    // Call the event and catch any exception.

                        // Invoke our event
                        try
                        {
                            callback.invoke(callbackArgs);
                        }
                        catch (final Exception ex)
                        {
                            // We have unhandled exception being raised, see if we can raise it on the client.
                            if (!args.getClient().raiseUnhandledException(ex))
                            {
                                AsyncException.asyncThrow(ex, "Client -> Subscribe -> OnClientUnsubscribe");
                            }
                        }
                }   
            }
        }
    }

    private void setDynamicProperties(HashMap<String, Object> value)
    {
        _dynamicProperties = value;
    }

    private void setOnClientSubscribe(SingleAction<ClientSubscribeArgs> value)
    {
        _onClientSubscribe = value;
    }

    private void setOnClientUnsubscribe(SingleAction<ClientUnsubscribeArgs> value)
    {
        _onClientUnsubscribe = value;
    }

    /**
     * Either callback may be null; that kind of change is then ignored.
     */
    public SubscriberChangeCallbacks(SingleAction<ClientSubscribeArgs> onClientSubscribe, SingleAction<ClientUnsubscribeArgs> onClientUnsubscribe, HashMap<String, Object> dynamicProperties)
    {
        // Store these
        setOnClientSubscribe(onClientSubscribe);
        setOnClientUnsubscribe(onClientUnsubscribe);
        setDynamicProperties(dynamicProperties);
    }
}
