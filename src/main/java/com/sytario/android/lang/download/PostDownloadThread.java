/*
 * Worker that downloads the files of queued posts for PostDownloadService. run walks the shared
 * post list from its index in steps of the service's threadCount. For each post it fetches the
 * audio, then the PDF, then the image, each through downloadFile with its own quarter of the
 * progress range. Only when every file the post has downloads successfully is the post saved to
 * the post table with local file paths, removed from the downloading table, and announced with
 * sendPostDone. The cancel receiver's terminated flag and thread interruption are checked between
 * posts and between chunks.
 */
package com.sytario.android.lang.download;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.system.PostFiles;
import com.sytario.android.lang.ebbc.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

class PostDownloadThread extends Thread {

    final PostDownloadService service;
    private  int index;
    private final List<Post>  postList;



    public PostDownloadThread(PostDownloadService service,int index,List<Post> postList){
        this.service = service;
        this.index = index;
        this.postList = postList;
    }

    /**
     * Returns true only when the stream reaches its end. Up to 10 attempts are made, and only an
     * IOException uses one up. A missing network, a terminated post or an interrupt ends the loop
     * early and returns false.
     */
    private boolean downloadFile( Post post, int startPercent,String url, File file) {
        LogUtils.debug("doDonlwoad ", url, " to ",file.getAbsolutePath());
        boolean isFinished = false;
        boolean isTerminated =false;
        FileOutputStream fos = null;
        int downloadSize = 0;// The size of download file so for
        int fileSize =0;// File size
        InputStream is = null;// The stream of network connection
        HttpURLConnection connection = null;
        byte[] buffer;// The read buffer
        int reportCount = 0;

        int i = 0;

        while(isTerminated==false&&isFinished==false&&i<10&& isInterrupted()==false){

            try{

                if(!service.isNetworkAvailable()){
                    break;
                }

                URL connectURL = new URL(url);//The url which need to be connected
                connection = (HttpURLConnection)connectURL.openConnection();

                fileSize = connection.getContentLength();
                // Each attempt restarts from zero: the counter resets and the new FileOutputStream
                // truncates the file, so a retry never appends to a partial download.
                downloadSize = 0;

                connection.connect();

                is = connection.getInputStream();

                fos = new FileOutputStream(file);

                while (isTerminated==false&&isFinished==false){

                    // The buffer is capped at 1024 bytes and shrinks to the remaining size. For
                    // example, fileSize 2500 with 2048 read gives a 452-byte buffer. With no length
                    // (-1) or nothing left it stays 1024, so read can still return -1.
                    if(fileSize-downloadSize>1024||fileSize-downloadSize<=0){
                        buffer = new byte[1024];
                    }else{
                        buffer = new byte[fileSize-downloadSize];
                    }

                    int readLength = is.read(buffer);

                    // Reaching -1 is the only way isFinished becomes true.
                    if(readLength == -1){
                        isFinished = true;

                        break;
                    }

                    fos.write(buffer, 0, readLength);

                    downloadSize += readLength;
                    // Checked after each chunk is written, so a cancelled download returns false
                    // and the post is not saved.
                    if(post.getTerminated()==1){
                        LogUtils.debug(PostDownloadService.TAG, "terminated ",post.getTitle());
                        isTerminated =true;
                        break;
                    }
                    // The counter runs from 0 to 10, so progress goes out on every 11th chunk.
                    // With 1024-byte chunks the first report comes after 11264 bytes.
                    if(reportCount == 10){
                        service.sendProgress(post.getId(), startPercent, fileSize, downloadSize);
                        reportCount = 0;
                    }else{
                        reportCount++;
                    }

                }//end while
                // Leaves the retry loop after a finished or terminated transfer. Only an
                // IOException goes around again.
                break;

            }catch(IOException e){

                isFinished = false;
                e.printStackTrace();
                i++;
            }finally{
                // Each attempt closes its streams and connection, whether it finished, was
                // terminated or failed.
                try{
                    if(fos!=null) fos.close();
                    if(is!=null) is.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
                if(connection!=null) connection.disconnect();
            }

        }//end while

        return isFinished;

    }


    @Override
    public void run() {
       // Stride example: with threadCount 2, worker 0 takes posts 0, 2, 4 and worker 1 takes posts
       // 1, 3, 5. With threadCount 1, a worker takes every post from its index on.
       for(int i = index;i<postList.size()&&isInterrupted()==false;i+= service.threadCount) {


               // Posts already cancelled are skipped without touching the network.
               if(postList.get(i).getTerminated()==1){
                   LogUtils.debug(PostDownloadService.TAG, "terminated ", postList.get(i).getTitle());
                   continue;
               }


                Post post = postList.get(i);

                // A null entry stops this worker, leaving its later posts unprocessed.
                if (post == null) {


                    return;
                }
                int progress = 0;
                boolean  downloadStatus= false;
                if ((post.getVideo() == null || post.getVideo().trim().isEmpty())) {

                    // A post without a video starts its progress at 25 percent.
                    service.sendProgress(post.getId(), 25, 100, 0);
                }

                LogUtils.debug(PostDownloadService.TAG,"audio ",1," - ",post.getAudio());
                if (post.getAudio() != null && !post.getAudio().trim().isEmpty())
                {
                    progress = 25;


                    File audioFile = PostFiles.getAudioFile(service.getApplicationContext(), post.getType(), post.getId(), post.getAudio());

                    downloadStatus = downloadFile( post, progress, post.getAudio(), audioFile);

                    if (!downloadStatus) {


                        LogUtils.debug(PostDownloadService.TAG, "Fail download audio ", post.getAudio());

                    } else {
                        // Replacing the URL with the local path makes the saved post point at the
                        // downloaded file.
                        post.setAudio(audioFile.getAbsolutePath());
                    }
                }else{
                    // With no audio, the audio step counts as done and progress jumps to 50
                    // percent.
                    service.sendProgress(post.getId(), 50, 100, 0);
                    downloadStatus=true;

                }


                    // Each step runs only if the one before it succeeded, so a failed audio
                    // download skips both the PDF and the image.
                    if(downloadStatus) {
                        if (post.getPdf() != null && !post.getPdf().trim().isEmpty()) {
                            progress = 50;

                            File docFile = PostFiles.getDocFile(service.getApplicationContext(), post.getType(), post.getId());

                            downloadStatus = downloadFile( post, progress, post.getPdf(), docFile);

                            if (!downloadStatus) {


                                LogUtils.debug(PostDownloadService.TAG, "Fail download pdf ", post.getPdf());

                            } else {
                                post.setPdf(docFile.getAbsolutePath());
                            }
                        }else{
                            service.sendProgress(post.getId(), 75, 100, 0);
                            downloadStatus=true;

                        }
                    }
                if(downloadStatus) {
                    if (post.getImage() != null && !post.getImage().trim().isEmpty()) {
                        progress = 75;

                        File imageFile = PostFiles.getImageFile(service.getApplicationContext(), post.getType(), post.getId(), post.getImage());


                        downloadStatus = downloadFile( post, progress, post.getImage(), imageFile);
                        if (!downloadStatus) {


                            LogUtils.debug(PostDownloadService.TAG, "Fail download image ", post.getImage());

                        } else {
                            post.setImage(imageFile.getAbsolutePath());
                        }
                    }else{
                        downloadStatus=true;

                    }

                }
                LogUtils.debug(PostDownloadService.TAG, "download end with status ",1);




            // A post with a failed or cancelled step stays in the downloading table.
            if(downloadStatus==true) {

                service.app.getDataStore().getDatabaseHelper().getPostTable().insertPost(post);
                service.app.getDataStore().getDatabaseHelper().getDownloadingTable().deletePost(post.getId());
                service.sendPostDone(post);

            }


        }
    }


}
