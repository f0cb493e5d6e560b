/*
 * Thin wrapper over a Netty 3 client. start installs a one-handler pipeline that forwards every
 * channel event to a MessageListener, then begins an asynchronous connect. channel is written both
 * by start and by the I/O thread on connection, so it is volatile and copied to a local before
 * use. sendMessage and closeChannel do nothing before start has run.
 */
package netty;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class ChatClient {
    /**
     * Reused across start calls. Each call replaces the pipeline factory, so new connections use
     * the newest listener while earlier channels keep theirs.
     */
    private ClientBootstrap bootstrap;
    private volatile Channel channel;

    public ChatClient() {
        // Two cached pools: the first runs the boss threads, the second the worker threads.
        bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
    }

    /**
     * 连接服务器,可再次调用;连接失败也经 listener.exceptionCaught 通知
     */
    public void start(String host, int port, final MessageListener listener) throws Exception {
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(new SimpleChannelHandler() {
                    @Override
                    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
                        listener.onMessageReceived(e);
                    }

                    @Override
                    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
                        // Assigned again from the event; this is the same channel the connect
                        // future returned.
                        channel = e.getChannel();
                        listener.channelConnected();
                    }

                    @Override
                    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
                        listener.exceptionCaught(ctx, e);
                    }

                    @Override
                    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
                        listener.channelDisconnected(ctx, e);
                    }

                    @Override
                    public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) {
                        listener.writeComplete(ctx, e);
                    }
                });
            }
        });
        // connect does not block. The returned channel is stored at once and becomes usable for
        // writes once channelConnected has fired.
        channel = bootstrap.connect(new InetSocketAddress(host, port)).getChannel();
    }

    public void sendMessage(byte[] data) {
        Channel nowChannel = channel;
        if (nowChannel != null) {
            // wrappedBuffer shares the array without copying it, so the caller must leave data
            // unchanged until writeComplete reports the write.
            nowChannel.write(ChannelBuffers.wrappedBuffer(data));
        }
    }

    public void closeChannel() {
        Channel nowChannel = channel;
        if (nowChannel != null) {
            nowChannel.close();
        }
    }

    /**
     * Every method runs on a Netty I/O thread, so slow work in one delays the other events on that
     * channel.
     */
    public interface MessageListener {
        void onMessageReceived(MessageEvent e);

        void channelConnected();

        void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e);

        void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e);

        void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e);
    }
}
