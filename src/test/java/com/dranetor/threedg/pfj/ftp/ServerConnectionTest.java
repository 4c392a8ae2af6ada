/*
 * Checks that ServerConnection reads a multi-line reply to its end. USER gets 230-Welcome and then
 * 230 Logged in, so the reply to the following PWD has to be the 257 line and not the leftover 230
 * line.
 */
package com.dranetor.threedg.pfj.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ServerConnectionTest
{
    @Test
    void replyAfterMultiLineReplyBelongsToItsCommand() throws Exception
    {
        try (FakeFtpServer server = new FakeFtpServer((command, out) -> {
            if (command.startsWith("USER")) {
                out.write("230-Welcome\r\n");
                return "230 Logged in";
            }
            return command.startsWith("PWD") ? "257 \"/\"" : "500 ?";
        })) {
            ServerConnection connection = new ServerConnection();
            connection.setHost("127.0.0.1");
            connection.port = server.port();
            connection.connect();
            connection.sendCommand("USER anonymous");
            // Getting 230 Logged in back here would mean that line was left unread after USER.
            assertEquals("257 \"/\"", connection.sendCommand("PWD"));
        }
    }
}
