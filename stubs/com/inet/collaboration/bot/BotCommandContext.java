// Stand-in for the host server's API.
package com.inet.collaboration.bot;

/**
 * Where a message came from: its channel, its own id and the id of the user who sent it.
 */
public record BotCommandContext( String channelId, String id, String userGuid )
{
}
