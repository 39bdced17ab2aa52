/*
 * Runs the password-recovery screen by swapping three fragments in the single container
 * R.id.lembrar_senha_fragment: the form (LembrarSenha), the success view (LembrarSenhaSucesso) and
 * the failure view (LembrarSenhaFalhou). The form reports the typed address through
 * OnAvancarClick. That address is sent only if there is a connection and the address is valid.
 * ServicoEnviarSenha then answers through SenhaRecuperada or SenhaNaoEncontrada, and each answer
 * replaces the fragment. Back, the up arrow and AbrirLogin all start LoginActivity and finish this
 * one.
 */
package com.ixmedor.condoprosupervisao;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixmedor.condoprosupervisao.Ferramentas.Conexao;
import com.ixmedor.condoprosupervisao.Servicos.Lembrar_Senha.LembrarSenha;
import com.ixmedor.condoprosupervisao.Servicos.Lembrar_Senha.LembrarSenhaFalhou;
import com.ixmedor.condoprosupervisao.Servicos.Lembrar_Senha.LembrarSenhaSucesso;
import com.ixmedor.condoprosupervisao.Servicos.Lembrar_Senha.ServicoEnviarSenha;

public class LembrarSenhaActivity extends AppCompatActivity implements
        ServicoEnviarSenha.LembrarSenhaResposta
        , LembrarSenha.OnFragmentInteractionListener
        , LembrarSenhaFalhou.OnFragmentInteractionListener {

    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lembrar_senha);

        fm = getSupportFragmentManager();

        // The first form gets an empty address, while OnTentarNovamente passes the address that
        // failed.
        AbrirLembrarSenha("");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        // Enabling the up arrow makes supportNavigateUpTo below reachable.
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.barra_topo)));
    }

    @Override
    public void OnAvancarClick(String email) {
        // Checks connectivity before validating the address, so an offline user sees only the
        // connection message, whatever was typed.
        if (Conexao.checkInternetConnection(LembrarSenhaActivity.this))
        {
            if (LembrarSenha.isValidEmail(email))
                EnviarSenha(email);
            else{
                Toast toast = Toast.makeText(this, "E-mail inválido", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.falha_conexao), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void OnTentarNovamente(String email) {
        // Called from the failure fragment; it rebuilds the form with the same address so the user
        // can correct it.
        AbrirLembrarSenha(email);
    }

    private void AbrirLembrarSenha(String email)
    {
        FragmentTransaction ft = fm.beginTransaction();
        // Each replacement is added to the back stack, but onBackPressed does not call super, so
        // Back leaves for login instead of popping these entries.
        ft.addToBackStack(null);
        ft.replace(R.id.lembrar_senha_fragment, LembrarSenha.newInstance(email));
        ft.commit();
    }

    private void EnviarSenha(String email){
        new ServicoEnviarSenha(this, email).Enviar();
    }

    /**
     * The public View parameter gives this method the signature of a view click handler.
     */
    public void AbrirLogin(View v) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void supportNavigateUpTo(Intent upIntent) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * The reply callbacks swap in the matching result fragment and pass along the address that was
     * submitted.
     */
    @Override
    public void SenhaRecuperada(String email) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.lembrar_senha_fragment, LembrarSenhaSucesso.newInstance(email));
        ft.commit();
    }

    @Override
    public void SenhaNaoEncontrada(String email) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.lembrar_senha_fragment, LembrarSenhaFalhou.newInstance(email));
        ft.commit();
    }
}
