/*
 * Holds one reservation of a condominium asset (patrimonio), filled either by Gson from the
 * server's JSON or by the two constructors, and read by ReservaActivity and its adapter. Most
 * string getters trim the raw field, so those fields must be set before they are read. The status
 * can come from two sources: the server's Status text, which getStatus_reserva maps to the
 * STATUS_RESERVA enum, or an enum value set locally. Dates arrive as date-T-time text and are
 * shown day first with slashes. The asset photo is loaded from a JPEG in the shared Pictures
 * folder, and getImagePadrao gives a bundled placeholder when that is absent.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.R;
import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Ignore;

import java.io.File;
import java.io.Serializable;

public class Reserva implements Serializable {

    /**
     * Raw text as it arrives from the server or the constructors; note that Observacao is what
     * getNome and setNome read and write.
     */
    private String Usuario, DataReserva, Periodo, Motivo, Status, ControleReserva, Imagem, Observacao, Unidade;
    private String patrimonio_controle, periodo_controle;
    public static String TAG = "RESERVA";
    @Ignore
    private STATUS_RESERVA status_reserva;
    /**
     * Gson fills this from the JSON key "Patrimonio", while the Java field keeps the lowercase
     * name.
     */
    @SerializedName("Patrimonio")
    private String patrimonio_nome;
    private int Controle;
    private String DataCadastro, IdReserva;
    /**
     * Linked asset object, set only through setPatrimonio and excluded from the ORM table.
     */
    @Ignore
    private Patrimonio patrimonio;
    @Ignore private int CienteForaPeriodoCondoProSupervisao;

    /**
     * Builds a reservation for a new request: unit, user, date, asset name, period, image and the
     * control codes of the period and the asset; status, motive and observation stay null.
     */
    public Reserva(String cod_unidade, String usuario, String dataReserva, String patrimonio_nome,
                   String periodo, String imagem, String periodo_controle,
                   String patrimonio_controle) {

        this.Unidade = cod_unidade;
        this.Usuario = usuario;
        this.DataReserva = dataReserva;
        this.patrimonio_nome = patrimonio_nome;
        this.Periodo = periodo;
        this.Imagem = imagem;
        this.periodo_controle = periodo_controle;
        this.patrimonio_controle = patrimonio_controle;
    }


    /**
     * Builds a list entry with an explicit status enum; the nome argument is stored in Observacao,
     * so getNome returns it later.
     */
    public Reserva(String cod_unidade, String periodo, String motivo, String controle, String patrimonio_nome,
                   String data_reserva, String imagem, String nome, STATUS_RESERVA status_reserva) {

        this.Unidade = cod_unidade;
        this.Periodo = periodo;
        this.Motivo = motivo;
        this.ControleReserva = controle;
        this.patrimonio_nome = patrimonio_nome;
        this.DataReserva = data_reserva;
        this.Imagem = imagem;
        this.Observacao = nome;
        this.status_reserva = status_reserva;

        this.CienteForaPeriodoCondoProSupervisao = 0;

    }

    public Reserva() {
    }

    /**
     * The server's Status text wins over the local enum. For example "Aguardando confirmação" maps
     * to solicitada and "Reserva confirmada" to agendada, and any text not listed, including an
     * unknown one, counts as cancelada.
     */
    public STATUS_RESERVA getStatus_reserva(){

        if (Status != null){
            switch (getStatus()){
                case "Reserva solicitada":
                case "Aguardando confirmação":
                    return STATUS_RESERVA.solicitada;
                case "Reserva confirmada":
                    return STATUS_RESERVA.agendada;
                case "Cancelada pelo condômino":
                case "Reserva cancelada":
                    return STATUS_RESERVA.cancelada;
                case "Realizada":
                    return STATUS_RESERVA.utilizada;
                default:
                    return STATUS_RESERVA.cancelada;
            }
        }else {
            // Without server text, the enum passed to the constructor or setter is returned, which
            // may be null.
            return status_reserva;
        }
    }

    public void setStatus_reserva(STATUS_RESERVA status_reserva) {
        this.status_reserva = status_reserva;
    }

    public void setCienteForaPeriodoCondoProSupervisao(int cienteForaPeriodoCondoProSupervisao) {
        CienteForaPeriodoCondoProSupervisao = cienteForaPeriodoCondoProSupervisao;
    }

    /**
     * Returns the observation text trimmed; it requires Observacao to be set.
     */
    public String getNome(){
        return Observacao.trim();
    }

    public int getCienteForaPeriodoCondoProSupervisao() {
        return CienteForaPeriodoCondoProSupervisao;
    }

    public void setNome(String nome){
        this.Observacao = nome;
    }
    public String getUnidade(){
        return Unidade.trim();
    }

    public void setUnidade(String unidade){
        this.Unidade = unidade;
    }

    public String getPeriodo(){
        return Periodo.trim();
    }

    public void setPeriodo(String periodo){
        this.Periodo = periodo;
    }

    /**
     * A null motive is replaced by an empty string and stored, so later reads never see null.
     */
    public String getMotivo(){
        if (Motivo == null)
            Motivo = "";
        return Motivo.trim();
    }

    public void setMotivo(String motivo){
        this.Motivo = motivo;
    }

    public String getStatus(){
        return Status.trim();
    }

    public void setStatus(String status){
        this.Status = status;
    }

    public String getControleReserva(){
        return ControleReserva;
    }

    public void setControleReserva(String controle){
        this.ControleReserva = controle;
    }

    public String getPatrimonioNome(){
        return patrimonio_nome.trim();
    }

    public void setPatrimonioNome(String patrimonio){this.patrimonio_nome = patrimonio;}

    public String getDataReserva(){
        try {
            // Keeps the part before "T" and reorders it: text of the form Y-M-D followed by T and
            // a time is returned as D/M/Y.
            return FormatarData(DataReserva.trim().split("T")[0]);
        }catch (IndexOutOfBoundsException e){
            // When the date part has fewer than three dash-separated pieces, FormatarData's array
            // access throws an ArrayIndexOutOfBoundsException, which is caught here, and the
            // untrimmed raw text is returned instead.
            return DataReserva;
        }

    }

    public void setDataReserva(String dataReserva){ this.DataReserva = dataReserva;}

    public String getImage(){
        // A null image reference yields an empty string rather than null.
        return Imagem != null? Imagem.trim():"";
    }

    public void setImage(String image){ this.Imagem = image;}

    public String getPeriodo_controle() {
        return periodo_controle.trim();
    }

    public void setPeriodo_controle(String periodo_controle) {
        this.periodo_controle = periodo_controle;
    }

    public String getPatrimonio_controle() {
        return patrimonio_controle.trim();
    }

    public void setPatrimonio_controle(String patrimonio_controle) {
        this.patrimonio_controle = patrimonio_controle;
    }

    public String getUsuario_ID() {
        return Usuario.trim();
    }

    public void setUsuario_ID(String usuario) {
        Usuario = usuario;
    }

    public String getDataCadastro() {
        // Same conversion as getDataReserva but with no fallback, so DataCadastro must be set and
        // hold a Y-M-D date part.
        String[] data_hora = DataCadastro.trim().split("T");
        String data_cadastro = FormatarData(data_hora[0]);

        return data_cadastro;
    }

    public void setDataCadastro(String data_cadastro) {
        DataCadastro = data_cadastro;
    }

    public String getIdReserva() {
        return IdReserva;
    }

    public void setIdReserva(String idReserva) {
        IdReserva = idReserva;
    }

    public int getControle() {
        return Controle;
    }

    public Patrimonio getPatrimonio() {
        return patrimonio;
    }

    public void setPatrimonio(Patrimonio patrimonio) {
        this.patrimonio = patrimonio;
    }

    public void setControle(int controle) {
        Controle = controle;
    }

    /**
     * Splits on "-" and swaps the first and third pieces, so "Y-M-D" becomes "D/M/Y"; it needs at
     * least three pieces.
     */
    public String FormatarData(String data){
        String[] S = data.split("-");
        return String.format("%s/%s/%s",S[2],S[1],S[0]);
    }

    public Bitmap getImagemBitmap(Context c){

        //Localizar imagem
        Bitmap myBitmap;
        try{

            // The path is <Pictures>/<app name>/Patrimonios/<escaped asset name>.jpeg, so the
            // picture is located by the asset name, not by the reservation.
            String path =  String.format("%s/%s.jpeg",
                    new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                            String.format("%s/%s",c.getString(R.string.app_name),"Patrimonios" )).getPath(),
                    Patrimonio.ESCAPE(this.getPatrimonioNome())
            );

            // BitmapFactory.decodeFile returns null when the file is absent or can't be decoded,
            // so callers must handle null here as well as from the catch.
            myBitmap = BitmapFactory.decodeFile(path);

            return myBitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    public Bitmap getImagePadrao(Resources c){
        // Placeholder shown when no asset photo is found.
        Bitmap  myBitmap = BitmapFactory.decodeResource( c, R.drawable.icon_ambiente_sem_foto);
        return myBitmap;
    }

    @Override
    public String toString() {
        // Joins asset, name, unit, formatted date and period with spaces; each of these getters
        // trims, so all those fields must be set.
        return String.format("%s %s %s %s %s",getPatrimonioNome(),getNome(),getUnidade(),getDataReserva(),getPeriodo());
    }

    /**
     * Local reservation states; getStatus_reserva maps the server's status texts onto them.
     */
    public enum STATUS_RESERVA{
        solicitada, agendada, cancelada, utilizada
    }
}
