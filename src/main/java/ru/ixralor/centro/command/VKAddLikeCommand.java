/*
 * Adds a like to one VK item through the shared likes request, calling likes.add.
 */
package ru.ixralor.centro.command;

public class VKAddLikeCommand extends VKLikesCommand {

    public VKAddLikeCommand(String type, long itemID, String accessToken){
        super("likes.add", type, itemID, accessToken);
    }
}
